/*
 * Renders a data set as config.mk text by joining each entry's text in the set's order; the data
 * set must already be filled.
 */
package com.torrazo.embeddedsw.bsp.core.internal.generator.config_mk;

/**
 * Datatypes for the BSP::Utility "config.mk" file
 *
 */
public class ConfigMakefileExporter {

	ConfigMakefileDataSet dataSet;

	public ConfigMakefileExporter(ConfigMakefileDataSet dataSet) {
		this.dataSet = dataSet;
	}

	public String export() {
		StringBuilder sb = new StringBuilder();

		for (ConfigMakefileEntry data : dataSet.getData()) {
			sb.append(data.toString());
		}

		return sb.toString();
	}

}
