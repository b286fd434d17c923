/*
 * Turns comment text into config.mk lines, splitting on "\n" and ending each line with the
 * platform line separator, optionally prefixed with "# ".
 */
package com.torrazo.embeddedsw.bsp.core.internal.generator.config_mk;

/**
 * Datatypes for the BSP::Utility "config.mk" file
 *
 */
public class ConfigMakefileComment extends ConfigMakefileEntry {

	public ConfigMakefileComment(String comment, boolean addPrefix) {
		StringBuilder sb = new StringBuilder();

		// An empty comment splits into one empty piece, which is how ConfigMakefileAssignment gets
		// its lone "# " separator line.
		for (String commentLine : comment.split("\n")) {
			if (addPrefix) {
				sb.append("# ");
			}

			sb.append(commentLine + System.lineSeparator());
		}

		setText(sb.toString());
	}

}
