package com.torrazo.embeddedsw.bsp.core.internal.generator.config_mk;

/**
 * Datatypes for the BSP::Utility "config.mk" file
 *
 * An entry is its text. Equality is identity: the same comment or newline
 * may stand several times in a data set.
 */
public abstract class ConfigMakefileEntry {

	private String text = "";

	protected void setText(String text) {
		this.text = text;
	}

	@Override
	public String toString() {
		return text;
	}
}
