/*
 * Persistable settings for flash file conversion and programming. They cover the output and script
 * directories, the BSP file, whether to generate files and whether to program flash, and the
 * read-only zip file system base and offset. Besides these settings it declares
 * convertFilesAndProgramFlashTargets and validate.
 */
package com.torrazo.embeddedsw.flash.model;

import com.torrazo.embeddedsw.utilities.bean.IPersistModel;

import java.beans.PropertyChangeListener;

public interface IFlashSettingsModel extends IPersistModel {

	public static final String PROP_FLASHDIR_PROPERTY = "flashFilesDir";

	public static final String PROP_SCRIPTDIR_PROPERTY = "scriptDir";
	public static final String PROP_GENERATEFILES_PROPERTY = "generateFiles";
	public static final String PROP_PROGRAMFLASH_PROPERTY = "programFlash";
	public static final String PROP_BSPFILE_PROPERTY = "bspFile";

	public String getFlashFilesDir();

	public void setFlashFilesDir(String flashFilesDir);

	public String getScriptDir();

	public void setScriptDir(String scriptDir);

	/**
	 * These Boolean wrappers may be null; ModelUtilities.validateModels treats a null
	 * getProgramFlash as false.
	 */
	public Boolean getGenerateFiles();

	public void setGenerateFiles(Boolean generateFiles);

	public Boolean getProgramFlash();

	public void setProgramFlash(Boolean programFlash);

	public void convertFilesAndProgramFlashTargets();

	public boolean validate();

	public void setZipFsInfo(String base, String offset);

	public String getZipFsOffset();

	public String getZipFsBase();

	public void setBspFile(String bspFile);

	public String getBspFile();

	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

}
