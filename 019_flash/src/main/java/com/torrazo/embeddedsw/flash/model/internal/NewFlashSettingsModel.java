/*
 * Holds a single shared set of settings used when creating a new flash setup: the BSP file, the
 * project file, the script and flash directories, the BSP's CPU name, and the zip file system base
 * and offset. A listener set up in the constructor runs validate on each property change. When the
 * BSP path ends in ".bsp", it first reads CPU and zip data from the file and, if the file exists,
 * sets the script and flash directories next to it. Results and parse errors reach the UI through
 * "validate_message" events.
 */
package com.torrazo.embeddedsw.flash.model.internal;

import com.torrazo.embeddedsw.flash.model.INewFlashSettingsModel;
import com.torrazo.embeddedsw.flash.model.internal.resources.MessageStrings;
import com.torrazo.embeddedsw.flash.model.internal.utils.BspSettingUtilities;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.jgoodies.binding.beans.Model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.logging.Level;

public class NewFlashSettingsModel extends Model implements INewFlashSettingsModel
{
	private String flashFilesDir;
	private String scriptDir;
	private String qpfFile;
	private String zipFsOffset;
	private String zipFsBase;
	private String bspFile;
	private String bspCpuName;	
	private boolean useBspSettingsFile;


	private static INewFlashSettingsModel instance = null;

	public static INewFlashSettingsModel getInstance()
	{
		if (instance == null)
			instance = new NewFlashSettingsModel();
		return instance;
	}

	private NewFlashSettingsModel()
	{
		super();
		
		SystemConsoleConnectionModel.getInstance();

		this.addPropertyChangeListener(new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				// validate fires "validate_message" and this listener calls validate, so without
				// this return each validation would trigger another without end.
				if (evt.getPropertyName().equals("validate_message"))
					return;

				String parseError = null;

				if (evt.getPropertyName().equals("bspFile"))
				{
					String bspSettingsPath = (String)evt.getNewValue();

					// The suffix check ignores case, so "settings.BSP" is parsed as well.
					if (bspSettingsPath != null && bspSettingsPath.toLowerCase().endsWith(".bsp"))
					{
						try
						{
							BspSettingUtilities.BspInfo bspInfo = BspSettingUtilities.getInfoFromBspSettings((String)evt.getNewValue());
							if (bspInfo != null) {
								setZipFsInfo(bspInfo.roZipFsBase, bspInfo.roZipFsOffset);
								setBspCpuName(bspInfo.cpuName);
							}
						} catch (Exception e)
						{
							// report the error as the validation message
							setZipFsInfo(null, null);
							parseError = e.getMessage();
						}

						File bspSettingsFile = new File(bspSettingsPath);
						// make sure file exists
						if (bspSettingsFile.exists())
						{
							File parent = bspSettingsFile.getParentFile();

							// create the parent directory if it is missing
							if (parent != null && !parent.exists())
								parent.mkdirs();

							if (parent != null && parent.exists())
							{
								// For example, /proj/bsp/settings.bsp gives /proj/bsp/script and
								// /proj/bsp/flash. Each setter fires its own event, which comes
								// back through this listener and validates again.
								File scriptDir = new File(parent, "script");
								setScriptDir(scriptDir.getPath());

								File flashDir = new File(parent, "flash");
								setFlashFilesDir(flashDir.getPath());
							}
						}
					}
				}
				// Fired after validate's own message so that listeners see the parse error last,
				// in place of the result from validate.
				validate();
				if (parseError != null)
					firePropertyChange("validate_message", null, parseError);
			}

		});

	}

	public boolean validate()
	{
		boolean valid = true;

		String message = null;
		// make sure bsp file exists
		if (bspFile != null && !(new File(bspFile)).exists())
		{
			message = MessageStrings.getString("NewFlashSettingsModel.9");
			LoggingModelUtils.logStatus(Level.SEVERE, message);
			valid &= false;
		}
		
		// A null message is sent when valid, which replaces any earlier error message.
		firePropertyChange("validate_message", null, message);

		return valid;
	}

	public void setBspCpuName(String value)
	{
		if (value == null ? bspCpuName == null : value.equals(bspCpuName))
			return;
		bspCpuName = value;
		firePropertyChange("bspCpuName", null, bspCpuName);
	}

	public String getBspCpuName()
	{
		return bspCpuName;
	}

	public String getFlashFilesDir()
	{
		return flashFilesDir;
	}

	public String getScriptDir()
	{
		return scriptDir;
	}

	public void setFlashFilesDir(String value)
	{
		if (value == null ? flashFilesDir == null : value.equals(flashFilesDir))
			return;
		this.flashFilesDir = value;
		firePropertyChange("flashFilesDir", null, flashFilesDir);
	}

	public void setScriptDir(String value)
	{
		if (value == null ? scriptDir == null : value.equals(scriptDir))
			return;
		this.scriptDir = value;
		firePropertyChange("scriptDir", null, scriptDir);
	}

	public String getQpfFile()
	{
		return qpfFile;
	}

	/**
	 * Declared to throw Exception, so callers such as clear must catch it.
	 */
	public void setQpfFile(String value) throws Exception
	{
		if (value == null ? qpfFile == null : value.equals(qpfFile))
			return;
		this.qpfFile = value;
		firePropertyChange("qpfFile", null, qpfFile);
	}

	public void clear()
	{
		try
		{
			setQpfFile(null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		setScriptDir(null);
		setFlashFilesDir(null);
		setBspCpuName(null);
		// The BSP path is reset last; the listener gets a null path, skips parsing, and just
		// validates. The zip fields and useBspSettingsFile keep their values.
		setBspFile(null);
	}

	public String getZipFsBase()
	{
		return zipFsBase;
	}

	public String getZipFsOffset()
	{
		return zipFsOffset;
	}

	public void setZipFsInfo(String base, String offset)
	{
		this.zipFsOffset = offset;
		this.zipFsBase = base;
	}

	public String getBspFile()
	{
		return bspFile;
	}

	public void setBspFile(String value)
	{
		// This setter has no equality check, so setting the same path again re-runs parsing and
		// directory setup in the listener.
		this.bspFile = value;
		firePropertyChange("bspFile", null, bspFile);
	}
	
	public boolean isUseBspSettingsFile(){
		return useBspSettingsFile;
	}
	
	/**
	 * Stores the flag without firing any property event.
	 */
	public void setUseBspSettingsFile(boolean value){
		this.useBspSettingsFile = value;
	}

}
