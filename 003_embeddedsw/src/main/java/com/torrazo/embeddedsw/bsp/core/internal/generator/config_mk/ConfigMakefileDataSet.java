/*
 * Collects config.mk entries in insertion order, starting with a header comment. It merges
 * repeated variable names into the first assignment with that name, so each name renders as a
 * single block at the place it first appeared.
 */
package com.torrazo.embeddedsw.bsp.core.internal.generator.config_mk;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Datatypes for the BSP::Utility "config.mk" file
 *
 */
public class ConfigMakefileDataSet {

	/**
	 * Iteration order of this set is the order in which the exporter writes the entries.
	 */
	private Set<ConfigMakefileEntry> allData = new LinkedHashSet<ConfigMakefileEntry>();

	public ConfigMakefileDataSet() {
		StringBuilder sb = new StringBuilder();

		sb.append("# Altera config.mk");

		addComment(sb.toString());
	}

	public void addComment(String comment) {
		allData.add(new ConfigMakefileComment(comment, false));
	}

	public void addNewline() {
		allData.add(new ConfigMakefileNewline());
	}

	public void add(String name, String value, String comment) {
		ConfigMakefileAssignment assignment = null;

		// Linear search by name; only assignments are considered, and comments and newlines are
		// skipped.
		for (ConfigMakefileEntry existingData : allData) {
			if (!(existingData instanceof ConfigMakefileAssignment)) {
				continue;
			}

			ConfigMakefileAssignment existingAssignment = (ConfigMakefileAssignment) existingData;
			if (name.equals(existingAssignment.getName())) {
				assignment = existingAssignment;
				break;
			}
		}

		if (assignment == null) {
			assignment = new ConfigMakefileAssignment(name, value);
			// The comment is only used when the variable is first created; comments passed with
			// later values for the same name are dropped.
			assignment.setComment(comment);
			allData.add(assignment);
		}
		else {
			assignment.addValue(value);
		}
	}

	public Set<ConfigMakefileEntry> getData() {
		return allData;
	}
}
