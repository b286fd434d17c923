/*
 * Fills a config.mk data set from a BSP. It first writes a banner and three variables describing
 * the BSP. It then adds one variable per BSP setting whose destination is the config.mk variable
 * type, in the order getSettings returns them. Each value is turned into text according to the
 * setting's declared type. Each variable gets a comment built from the setting's description, name
 * and value.
 */
package com.torrazo.embeddedsw.bsp.core.internal.generator.config_mk;

import com.torrazo.embeddedsw.bsp.IBsp;
import com.torrazo.embeddedsw.bsp.schema.SettingsDocument;
import com.torrazo.embeddedsw.utilities.HexNumber;
import com.torrazo.embeddedsw.utilities.SettingUtils;
import com.torrazo.embeddedsw.utilities.UnquotedString;

/**
 * Imports BSP model data for conversion to "config.mk".
 *
 */
public class ConfigMakefileImporter {

	private IBsp bsp;

	public ConfigMakefileImporter(IBsp bsp) {
		this.bsp = bsp;
	}

	public void importModel(ConfigMakefileDataSet dataSet) {
		dataSet.addNewline();

		dataSet.addComment("################################################################################");
		dataSet.addComment("#                             BSP Information                                  #");
		dataSet.addComment("################################################################################");
		dataSet.addNewline();
		// The variable BSP_TYPE is filled from the BSP's operating system name.
		dataSet.add("BSP_TYPE", bsp.getOperatingSystem(), "BSP type");
		dataSet.add("BSP_VERSION", bsp.getBspVersion(), "BSP version");
		dataSet.add("BSP_SETTINGS_FILE", bsp.getBspSettingsFile().getPath(), "BSP settings File");
		dataSet.addNewline();

		dataSet.addComment("################################################################################");
		dataSet.addComment("#                                BSP Settings                                  #");
		dataSet.addComment("################################################################################");
		dataSet.addNewline();

		for (SettingsDocument.Settings.Setting setting : bsp.getSettings()) {
			// Settings meant for any other destination file are skipped here.
			boolean isConfigMakefileSetting = setting.getDestinationFile()
					.equals(SettingUtils.getSettingDestinationFileType(SettingUtils.DestinationTypeEnums.config_mk_variable));

			if (!isConfigMakefileSetting) {
				continue;
			}

			String type = setting.getType();
			Object value = SettingUtils.getSettingValue(setting);
			String id = setting.getIdentifier();

			// Format the comment
			String description = setting.getDescription();
			// For description "Enable X", name "x" and value "true", the comment is "Enable X", an
			// empty line, then "x = true", each line later prefixed with "# ".
			String comment = description + System.lineSeparator();
			comment += System.lineSeparator();
			comment += setting.getSettingName() + " = " + SettingUtils.getSettingValueString(setting)
					+ System.lineSeparator();

			// Format the values
			String stringValue = null;

			// Type names match regardless of case, and the value must be the matching Java class
			// for its cast: Boolean, UnquotedString, String, Long or HexNumber.
			if (type.equalsIgnoreCase("Boolean")) {
				// Booleans become make-friendly digits, so TRUE gives "1" and FALSE gives "0".
				stringValue = ((Boolean) value).equals(Boolean.TRUE) ? "1" : "0";
			}
			else if (type.equalsIgnoreCase("UnquotedString")) {
				stringValue = ((UnquotedString) value).toString();
			}
			else if (type.equalsIgnoreCase("QuotedString")) {
				// Quoted strings keep their quotes in the makefile, so hello becomes "hello".
				stringValue = '"' + (String) value + '"';
			}
			else if (type.equalsIgnoreCase("DecimalNumber")) {
				stringValue = Long.toString((Long) value);
			}
			else if (type.equalsIgnoreCase("HexNumber")) {
				stringValue = ((HexNumber) value).toString();
			}
			else {
				// Any other type stops the whole import, leaving entries already added in the data
				// set.
				throw new RuntimeException("Unsupported setting type for config.mk: " + type);
			}

			// The setting identifier is the variable name, so two settings with the same
			// identifier end up as one ":=" line followed by a "+=" line.
			dataSet.add(id, stringValue, comment);
		}
	}
}
