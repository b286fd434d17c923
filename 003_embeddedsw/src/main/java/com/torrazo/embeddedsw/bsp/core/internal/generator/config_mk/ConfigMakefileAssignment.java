/*
 * Holds one make variable with its values in the order they were added, without repeats, plus an
 * optional comment. It rebuilds its text after each change.
 */
package com.torrazo.embeddedsw.bsp.core.internal.generator.config_mk;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Datatypes for the BSP::Utility "config.mk" file
 *
 */
public class ConfigMakefileAssignment extends ConfigMakefileEntry {

	private String name = null;
	private Set<String> values = null;
	private String comment = null;

	public ConfigMakefileAssignment(String name, String value) {
		this.name = name;
		// Insertion order decides which value gets the ":=" line; adding a value that is already
		// present changes nothing but still rebuilds the text.
		this.values = new LinkedHashSet<String>();
		addValue(value);
	}

	public void setComment(String comment) {
		this.comment = comment;
		updateText();
	}

	public void addValue(String value) {
		// Null or empty values are skipped, so an assignment created with an empty value has no
		// lines of its own until a real value arrives.
		if (value != null && value.length() > 0) {
			values.add(value);
		}
		updateText();
	}

	public String getName() {
		return name;
	}

	public void updateText() {
		StringBuilder sb = new StringBuilder();

		if (comment != null) {
			sb.append(new ConfigMakefileComment(comment, true));
			sb.append(new ConfigMakefileComment("", true));
		}

		// With values "-O2" then "-g" for CFLAGS this gives "CFLAGS := -O2", then "CFLAGS += -g",
		// then a blank line.
		int i = 0;
		for (String value : values) {
			if (i == 0) {
				sb.append(name + " := " + value + System.lineSeparator());
			}
			else {
				sb.append(name + " += " + value + System.lineSeparator());
			}
			i++;
		}

		sb.append(System.lineSeparator());

		setText(sb.toString());
	}
}
