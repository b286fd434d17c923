package com.torrazo.embeddedsw.launch.model.internal;

import com.torrazo.embeddedsw.launch.model.IElfQueryModel;
import com.torrazo.embeddedsw.launch.model.IModelSimModel;
import com.torrazo.embeddedsw.launch.model.internal.resources.Messages;
import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.PathUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.utilities.AltFile;
import com.torrazo.utilities.AlteraNativeLauncher;
import com.jgoodies.binding.beans.Model;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;

/**
 * This class abstracts the data that can be changed in the ModelSim Tab
 */
public class ModelSimModel extends Model implements IModelSimModel {

	static IModelSimModel instance = null;

	/**
	 * Singleton getter for the ModelSim Model
	 * 
	 * @return - if the instance was null, it will create a new instance and
	 *         return it, otherwise the same model will always be returned
	 */
	public static IModelSimModel getInstance() {
		if (instance == null) {
			instance = new ModelSimModel();
		}

		return instance;
	}

	private ModelSimModel() {
		
		PropertyChangeListener changeListener = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("elfSystemName")) {
					// The event carries the previous system name, so updateSpdValue can rebuild
					// the SPD path the old settings produced and compare it with the current one.
					updateSpdValue((String) evt.getOldValue() , null);
				} else if (evt.getPropertyName().equals("elfQuartusProjectDir")) {
					// Same as above, but with the previous project directory; the system name is
					// read from ElfQueryModel.
					updateSpdValue(null , (String) evt.getOldValue() );
				}
			}
		};
		ElfQueryModel.getInstance().addPropertyChangeListener(changeListener);
		
		this.addPropertyChangeListener(changeListener);		

		setModelSimPath(new File(getModelSimDir()));
	}

	/**
	 * Internal method to handle updates to relevant settings and calculate SPD
	 * filepath
	 * 
	 * @param systemNameIn
	 *            - override for systemName value
	 * @param quartusProjectDirIn
	 *            - override for quartusDir value
	 */
	protected void updateSpdValue(String systemNameIn, String quartusProjectDirIn) {

		String oldElfSystemName = ElfQueryModel.getInstance().getElfSystemName();

		if (systemNameIn != null) {
			oldElfSystemName = systemNameIn;
		}

		String oldElfQuartusProjectDir = ElfQueryModel.getInstance().getElfQuartusProjectDir();
		if (quartusProjectDirIn != null) {
			oldElfQuartusProjectDir = quartusProjectDirIn;
		}

		// Early out if SPD is already set by using existing values of
		// systemName and quartusDir

		if (oldElfSystemName != null && oldElfQuartusProjectDir != null) {

			// Example: directory "/proj" and name "sys" give "/proj/sys_tb.spd".
			String path = oldElfQuartusProjectDir;
			path += "/" + oldElfSystemName;
			path += _TB_SPD_EXTENSION;

			// If the SPD path differs from the one the old settings would give, it was set
			// elsewhere and is kept. An unset or empty path never blocks the update.
			File spdPath = getSpdPath();

			if (spdPath != null && spdPath.getPath().equals("") == false) {
				if (path.equals(spdPath.getPath()) == false) {
					return;
				}
			}
		}

		String elfQuartusProjectDir = ElfQueryModel.getInstance().getElfQuartusProjectDir();
		String elfSystemName = ElfQueryModel.getInstance().getElfSystemName();

		// With Ok systemname and quartusProjectDir create absolute path. Clear
		// SpdPath otherwise

		if (elfQuartusProjectDir != null && elfSystemName != null) {

			String path = elfQuartusProjectDir;
			path += "/" + elfSystemName;
			path += _TB_SPD_EXTENSION;

			// The SPD path is rebuilt from the current settings, so it follows every change that
			// passes the check above.
			setSpdPath(new File(path));
		} else {
			// If either setting is missing, the SPD path is cleared.
			setSpdPath(null);
		}
	}

	private File modelSimPath;
	private File spdPath;
	private static final String _TB_SPD_EXTENSION = "_tb.spd";

	/**
	 * @see com.torrazo.embeddedsw.launch.model.IModelSimModel#getModelSimPath()
	 */
	public File getModelSimPath() {
		return modelSimPath;
	}

	/**
	 * @see com.torrazo.embeddedsw.launch.model.IModelSimModel#setModelSimPath(java.io.File)
	 */
	public void setModelSimPath(File value) {
		// A null-safe equality check, so an unchanged value fires no event.
		if ((value == null) ? modelSimPath == null : value.equals(modelSimPath)) {
			return;
		}

		this.modelSimPath = value; // Set new value first.

		// Listeners receive null as the old value, so they must read the new path rather than
		// compare against the old one.
		firePropertyChange("modelSimPath", null, modelSimPath);
	}

	/**
	 * Determines the ModelSim directory, from .sopc_builder if set there,
	 * otherwise from the Quartus installation.
	 */
	public static String getModelSimDir() {
		String modelSimPath = "";

		String userDir = System.getProperty("user.home");

		if (userDir == null) {
			return "No user.home directory found.";
		}

		File sopcFile = new File(userDir + File.separator + ".sopc_builder/.sopc_builder");

		if (sopcFile.exists()) {
			// Returns null after a read error, which the check below treats like an empty value.
			modelSimPath = getModelSimPathFromFile(sopcFile);
		}

		boolean isWindows = System.getProperty("os.name").startsWith("Windows");

		if (modelSimPath == null || modelSimPath.equals("")) {
			AltEnvironment nios2AltEnv = PathUtils.getNios2AltEnv();

			// Without a configured path, modelsim_ae is tried first, then modelsim_ase. The
			// platform subdirectory is only appended on this route, even if neither directory
			// exists.
			String path = nios2AltEnv.getQuartusHome() + "/../modelsim_ae";
			if (new File(path).exists()) {
				modelSimPath = path;
			} else {
				path = nios2AltEnv.getQuartusHome() + "/../modelsim_ase";
				if (new File(path).exists()) {
					modelSimPath = path;
				}
			}

			if (isWindows) {
				modelSimPath += "/win32aloem";
			} else {
				modelSimPath += "/linuxaloem";
			}
		}
		try {
			// On IOException the result is "", not null.
			return AlteraNativeLauncher.mixedpath(new File(modelSimPath).getCanonicalPath());
		} catch (IOException e) {
			LoggingModelUtils.logError(e);
			return "";
		}
	}

	/**
	 * Reads the ModelSim directory from the .sopc_builder properties file
	 */
	private static String getModelSimPathFromFile(File sopcFile) {

		String modelSimPath = "";

		String MODELSIM_PROP_NAME = "sopc_modelsim_dir";
		String SIMULATOR_PROP_NAME = "sopc_simulator_dir";

		BufferedInputStream in = null;

		try {

			in = new BufferedInputStream(new FileInputStream(sopcFile));

			Properties props = new Properties();

			props.load(in);

			modelSimPath = props.getProperty(MODELSIM_PROP_NAME);

			// sopc_modelsim_dir wins; sopc_simulator_dir is used only when the first is missing or
			// empty.
			if (modelSimPath == null || "".equals(modelSimPath)) {
				modelSimPath = props.getProperty(SIMULATOR_PROP_NAME);
			}

			if (modelSimPath != null) {
				// Strips a leading quote and a trailing quote plus semicolon, e.g. "C:/ms";
				// becomes C:/ms.
				if (modelSimPath.startsWith("\"") && modelSimPath.endsWith("\";")) {
					modelSimPath = modelSimPath.substring(1, modelSimPath.length() - 2);
				}
			} else {
				modelSimPath = "";
			}

			return modelSimPath;

		} catch (IOException e) {
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}

		// Reached only after an IOException while reading.
		return null;
	}

	/**
	 * @see com.torrazo.embeddedsw.launch.model.IModelSimModel#validate()
	 */
	public boolean validate() {

		boolean valid = true;

		// Check model sim tools path
		if ( modelSimPath == null) {
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.10"));
			valid = false;
		} else if ( !modelSimPath.exists()) {
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.16") + modelSimPath.getPath());
			valid = false;
		} else if ( modelSimPath.exists()) {
		    // now we have a valid model sim directory, test some binary exists inside
		    String vsim = isWin32() ? "vsim.exe" : "vsim";
		    File vsimfile = new File(modelSimPath, vsim);
		    if (!vsimfile.exists()) {
		        LoggingModelUtils.logStatus(Level.SEVERE,
		             Messages.getString("ModelSimModel.1") + vsim + Messages.getString("ModelSimModel.2") + vsimfile);
		        valid = false;
		    }
		}

		IElfQueryModel elfModel = ElfQueryModel.getInstance();
		Boolean elfQsysGeneratedSystem = elfModel.getElfQsysGeneratedSystem();

		// An SPD file is required only for Qsys-generated systems; null counts as false.
		if (elfQsysGeneratedSystem != null && elfQsysGeneratedSystem) {

			if (spdPath == null) {
				LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.18"));
				valid = false;
			} else if (spdPath.exists() == false) {
				LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.19"));
				valid = false;
			}
		}

		// check if simulation is enabled or Qsys support enabled
		Boolean bSimEnabled = elfModel.getElfSimulationEnabled();
		Boolean bQsysGenerated = elfModel.getElfQsysGeneratedSystem();

		// Exactly one of Qsys generation and simulation must be enabled. Neither fails here, and
		// both fail below.
		if ((bQsysGenerated == null || !bQsysGenerated)
		        && (bSimEnabled == null || !bSimEnabled)) {
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.11"));
			valid = false;
		}
		
		if (bQsysGenerated != null && bQsysGenerated
                && bSimEnabled != null && bSimEnabled) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.17"));
            valid = false;
        }

		// Check that the quartus project dir is set.
		String quartusProjectDir = elfModel.getElfQuartusProjectDir();

		if (quartusProjectDir == null) {
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.12"));
			valid = false;
		} else if (new File(quartusProjectDir).exists() == false) {
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.13") + quartusProjectDir);
			valid = false;
		}

		// Check that the system name is set
		String sopcSystemName = elfModel.getElfSystemName();

		if (sopcSystemName == null) {
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.14"));
			valid = false;
		} else {
			// System name is set, but does its directory exist?
			if (quartusProjectDir != null && new File(quartusProjectDir).exists()
			        && (bQsysGenerated == null || !bQsysGenerated)) {
				String simDir = quartusProjectDir + File.separator + sopcSystemName + "_sim";
				simDir = AltFile.localSlash(simDir);
				if (!(new File(simDir).exists())) {
					LoggingModelUtils.logStatus(Level.WARNING, Messages.getString("ModelSimModel.15") + simDir);
					valid = false;
				}
			}
		}

		return valid;
	}
	
	 public static boolean isWin32() {
		 String os = System.getProperty("os.name").toLowerCase();
		 // Matches only an os.name that begins with "windows" followed by a space,
		 // case-insensitive.
		 if (os.startsWith("windows ")) {
		     return true;
		 }
		 return false;
	 }
	

	/**
	 * @see com.torrazo.embeddedsw.launch.model.IModelSimModel#reset()
	 */
	public void reset() {

		// On reset, always reload modelsim dir from .sopc_builder
		setModelSimPath(null);
		// Clearing first makes the reload fire a change event even when the directory is
		// unchanged.
		if (getModelSimDir() != null) {
			setModelSimPath(new File(getModelSimDir()));
		}
		setSpdPath(null);
	}

	/**
	 * @see com.torrazo.embeddedsw.launch.model.IModelSimModel#getSpdPath()
	 */
	public File getSpdPath() {
		return spdPath;
	}

	/**
	 * @see com.torrazo.embeddedsw.launch.model.IModelSimModel#setSpdPath(java.io.File)
	 */
	public void setSpdPath(File value) {
		if ((value == null) ? spdPath == null : value.equals(spdPath)) {
			return;
		}

		File oldValue = this.spdPath;

		this.spdPath = value; // Set new value first.

		firePropertyChange("spdPath", oldValue, spdPath);
	}

}
