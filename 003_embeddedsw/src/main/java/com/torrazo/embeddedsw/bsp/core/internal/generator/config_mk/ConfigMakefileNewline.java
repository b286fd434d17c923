package com.torrazo.embeddedsw.bsp.core.internal.generator.config_mk;

/**
 * Datatypes for the BSP::Utility "config.mk" file
 *
 */
public class ConfigMakefileNewline extends ConfigMakefileEntry {

	public ConfigMakefileNewline() {
		// The text is a single platform line separator, giving a blank line.
		setText(System.lineSeparator());
	}

}
