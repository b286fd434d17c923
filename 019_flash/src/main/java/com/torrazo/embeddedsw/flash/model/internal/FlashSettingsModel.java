/*
 * Holds a single shared set of flash settings: the board support package (BSP) file, output and
 * script directories, the generate and program flags, and the read-only zip file system base and
 * offset. A listener set up in the constructor reacts to each "bspFile" change by reading BSP
 * settings into the zip fields and then revalidating all models. Setters skip unchanged values and
 * then fire a bean event. loadMap and saveMap move the values to and from a string map, and
 * convertFilesAndProgramFlashTargets clears the console and runs the command export.
 */
package com.torrazo.embeddedsw.flash.model.internal;

import com.torrazo.embeddedsw.flash.model.IFlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.ModelUtilities;
import com.torrazo.embeddedsw.flash.model.internal.utils.BspSettingUtilities;
import com.torrazo.embeddedsw.flash.model.internal.utils.CommandExporter;
import com.torrazo.embeddedsw.utilities.bean.PersistModels;
import com.torrazo.embeddedsw.utilities.log.model.IConsoleModel;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.embeddedsw.utilities.log.model.internal.ConsoleModel;
import com.jgoodies.binding.beans.Model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.logging.Level;

public class FlashSettingsModel extends Model implements IFlashSettingsModel
{
	private String bspFile;
	private String flashFilesDir;
	private String scriptDir;
	private Boolean generateFiles = true;
	private Boolean programFlash = true;
	private String zipFsOffset;
	private String zipFsBase;

	/**
	 * Created on first call to getInstance; every caller after that shares this one object.
	 */
	private static IFlashSettingsModel instance = null;

	public static IFlashSettingsModel getInstance()
	{
		if (instance == null)
		{
			instance = new FlashSettingsModel();
		}
		return instance;
	}
	
	/**
	 * Puts the directories and flags back to their defaults but leaves bspFile and the zip fields
	 * as they are.
	 */
	public void reset()
	{
		setFlashFilesDir(null);
		setScriptDir(null);
		setGenerateFiles(true);
		setProgramFlash(true);
	}

	private FlashSettingsModel()
	{
		super();

		this.addPropertyChangeListener(new PropertyChangeListener()
		{

			public void propertyChange(PropertyChangeEvent evt)
			{
				// Only a BSP change needs work here; other properties pass through.
				if (evt.getPropertyName().equals("bspFile"))
				{
					try
					{
						BspSettingUtilities.BspInfo bspInfo = BspSettingUtilities.getInfoFromBspSettings((String)evt.getNewValue());
						// A null result leaves the previous zip base and offset in place.
						// setZipFsInfo fires no event of its own.
						if (bspInfo != null) 
							setZipFsInfo(bspInfo.roZipFsBase, bspInfo.roZipFsOffset);
					} catch (Exception e)
					{
						LoggingModelUtils.logStatus(Level.SEVERE, e.getMessage());
					}
					// Runs whether or not parsing threw, so validation always sees the new BSP
					// path.
					ModelUtilities.validateModels();

				}
			}

		});

		// Both fields already start as true, so these calls stop at the equality check and fire
		// nothing.
		setGenerateFiles(true);
		setProgramFlash(true);
	}

	public boolean validate()
	{
		boolean valid = true;
		return valid;
	}

	public String getFlashFilesDir()
	{
		return flashFilesDir;
	}

	public void setFlashFilesDir(String value)
	{
		// The event is sent with a null old value, so this early return is what keeps a repeated
		// value from firing again.
		if (value == null ? flashFilesDir == null : value.equals(flashFilesDir))
			return;
		this.flashFilesDir = value;
		firePropertyChange("flashFilesDir", null, flashFilesDir);
	}

	public String getScriptDir()
	{
		return scriptDir;
	}

	public void setScriptDir(String value)
	{
		if (value == null ? scriptDir == null : value.equals(scriptDir))
			return;
		this.scriptDir = value;
		firePropertyChange("scriptDir", null, scriptDir);
	}

	public void convertFilesAndProgramFlashTargets()
	{
		// clear the console, then export the commands
		IConsoleModel consoleModel = ConsoleModel.getInstance();
		consoleModel.clear();
		CommandExporter exporter = new CommandExporter();
		try
		{
			// An IOException from the export is logged as SEVERE and goes no further, so callers
			// get no error.
			exporter.export(false);

		} catch (IOException e)
		{
			LoggingModelUtils.logStatus(Level.SEVERE, e.getMessage());
		}
	}

	public Boolean getGenerateFiles()
	{
		return generateFiles;
	}

	public void setGenerateFiles(Boolean value)
	{
		if (value == null ? generateFiles == null : value.equals(generateFiles))
			return;
		this.generateFiles = value;
		firePropertyChange("generateFiles", null, generateFiles);
	}

	public Boolean getProgramFlash()
	{
		return programFlash;
	}

	public void setProgramFlash(Boolean value)
	{
		if (value == null ? programFlash == null : value.equals(programFlash))
			return;
		this.programFlash = value;
		firePropertyChange("programFlash", null, programFlash);
	}

	public void loadMap(PersistModels storeMap)
	{
		setBspFile((String)storeMap.getMap().get("bspFile"));
		setFlashFilesDir((String)storeMap.getMap().get("flashFilesDir"));
		setScriptDir((String)storeMap.getMap().get("scriptDir"));

		String programFlashStr = (String)storeMap.getMap().get("programFlash");
		String generateFilesStr = (String)storeMap.getMap().get("generateFiles");
		// Boolean.valueOf is true only for "true" in any case, so a missing key or "null" becomes
		// false. For example, "TRUE" gives true and "yes" gives false.
		setProgramFlash(Boolean.valueOf(programFlashStr));
		setGenerateFiles(Boolean.valueOf(generateFilesStr));
	}

	public void saveMap(PersistModels storeMap)
	{
		// String.valueOf writes "true", "false", or "null" for a null flag; loadMap reads "null"
		// back as false.
		storeMap.put("generateFiles", String.valueOf(generateFiles));
		storeMap.put("programFlash", String.valueOf(programFlash));
		
		if(getBspFile() != null)
		  storeMap.put("bspFile", bspFile);
		storeMap.put("flashFilesDir", flashFilesDir);
		storeMap.put("scriptDir", scriptDir);
	}

	/**
	 * Sets both values directly and fires no property event.
	 */
	public void setZipFsInfo(String zipFsBase, String zipFsOffset)
	{
		this.zipFsOffset = zipFsOffset;
		this.zipFsBase = zipFsBase;
	}

	public String getZipFsBase()
	{
		return zipFsBase;
	}

	public String getZipFsOffset()
	{
		return zipFsOffset;
	}

	public String getBspFile()
	{
		return bspFile;
	}

	public void setBspFile(String value)
	{
		if (value == null ? bspFile == null : value.equals(bspFile))
			return;
		this.bspFile = value;		
		firePropertyChange("bspFile", null, bspFile);
	}

}
