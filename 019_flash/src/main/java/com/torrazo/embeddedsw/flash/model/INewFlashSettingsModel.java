/*
 * Settings for a flash setup driven by a BSP file. They cover the BSP and QPF file paths, the
 * output and script directories, the BSP's CPU name, the zip file system base and offset, and
 * whether the BSP settings file is used. Unlike IFlashSettingsModel, it does not extend
 * IPersistModel, and it adds clear().
 */
package com.torrazo.embeddedsw.flash.model;

import java.beans.PropertyChangeListener;

public interface INewFlashSettingsModel {

	public static final String PROP_BSPFILE_PROPERTY = "bspFile";
	public static final String PROP_FLASHDIR_PROPERTY = "flashFilesDir";
	public static final String PROP_SCRIPTDIR_PROPERTY = "scriptDir";
	public static final String PROP_JDI_FILE_PROPERTY = "jdiFile";
	public static final String PROP_BSPCPUNAME_PROPERTY = "bspCpuName";
	public static final String PROP_VALIDATE_MESSAGE_PROPERTY = "validate_message";
	public static final String PROP_USE_BSP_SETTINGS_PROPERTY = "useBspSettingsFile";

	public String getBspFile();

	public void setBspFile(String bspFile);

	public String getFlashFilesDir();

	public void setFlashFilesDir(String flashFilesDir);

	public String getScriptDir();

	public void setScriptDir(String scriptDir);

	/**
	 * This is the only setter declared to throw a checked Exception, so callers must handle a
	 * failure here.
	 */
	public void setQpfFile(String qpfFile) throws Exception;

	public String getQpfFile();

	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void clear();

	public void setZipFsInfo(String base, String offset);

	public String getZipFsBase();

	public String getZipFsOffset();

	public String getBspCpuName();

	public void setBspCpuName(String cpuName);

	public boolean validate();

	public void setUseBspSettingsFile(boolean userBspFile);

	public boolean isUseBspSettingsFile();

}
