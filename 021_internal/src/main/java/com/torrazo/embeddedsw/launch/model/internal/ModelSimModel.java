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

public class ModelSimModel extends Model implements IModelSimModel {
	
    private static final String _TB_SPD_EXTENSION="_tb.spd";
	
	private File modelSimPath;
	private File spdPath;
	
	static IModelSimModel instance = null;

	/**
	 * Created on first call. The constructor registers a listener on the ElfQueryModel singleton.
	 */
	public static IModelSimModel getInstance()
	{
		if (instance == null)
		{
			instance = new ModelSimModel();
		}
		
		return instance;
	}
	
	private ModelSimModel() {
		super();

        /**
         * Listens for changes to the ELF model. If the returned values from the ELF
         * are modified, this class should be updated to reflect the new values.
         */
        PropertyChangeListener changeListener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The old value is passed so that updateSpdValue can tell whether the stored spd
                // path was built from the previous name or directory. The new values are read back
                // from ElfQueryModel itself.
                if (evt.getPropertyName().equals("elfSystemName")) {
                    updateSpdValue((String) evt.getOldValue(), null);
                } else if (evt.getPropertyName().equals("elfQuartusProjectDir")) {
                    updateSpdValue(null, (String) evt.getOldValue());
                }
            }
        };

		ElfQueryModel.getInstance().addPropertyChangeListener(changeListener);
		this.addPropertyChangeListener(changeListener);

		// Seeds the path from the settings file or the Quartus home when the model is built.
		this.setModelSimPath(new File(getModelSimDir()));
	}
	
    /**
     * This updates the stored _tb.spd path if either the system name or the quartus
     * project directory values have been modified. In the case that this is
     * being called as the change listener, one of the two arguments will be
     * null.
     * 
     * @param systemNameIn
     * @param quartusProjectDirIn
     */
    protected void updateSpdValue(String systemNameIn, String quartusProjectDirIn) {
        String oldElfSystemName = ElfQueryModel.getInstance().getElfSystemName();
        /*
         * This sets oldElfSystemName = systemNameIn. However, just in case this
         * was called with systemNameIn == null it will use the Elf's system
         * name instead.
         */
        if (systemNameIn != null)
            oldElfSystemName = systemNameIn;

        String oldElfQuartusProjectDir = ElfQueryModel.getInstance().getElfQuartusProjectDir();
        /*
         * This sets oldElfQuartusProjectDir = quartusProjectDirIn. However,
         * just in case this was called with quartusProjectDirIn == null it will
         * use the Elf's quartus project directory instead.
         */
        if (quartusProjectDirIn != null)
            oldElfQuartusProjectDir = quartusProjectDirIn;

        /*
         * If either of these are null (AND) we need to continue in order to use
         * what the Elf returns from getElfSystemName/ getElfQuartusProjectDir.
         * If both are non-null (OR) we need to check if the spd path has been
         * set previously and if that spd path is the same as the spd path (as
         * shown below) based on the System Name and Quartus project Dir that
         * are passed in (null still means we use what's cached by the Elf).
         */
        if ((oldElfSystemName != null) && (oldElfQuartusProjectDir != null)) {
            String path = oldElfQuartusProjectDir;
            path = path + "/" + oldElfSystemName;
            path = path + ModelSimModel._TB_SPD_EXTENSION;

            // A non-empty stored path that differs from the one built from the old values is kept,
            // and nothing is recomputed. Only a path that matches the old values, or an empty one,
            // follows the ELF.
            File spdPath = this.getSpdPath();
            if ((spdPath != null) && (!spdPath.getPath().equals("")))
                if (!path.equals(spdPath.getPath())) {
                    return;
                }
        }
        
        String elfQuartusProjectDir = ElfQueryModel.getInstance().getElfQuartusProjectDir();
        String elfSystemName = ElfQueryModel.getInstance().getElfSystemName();

        if ((elfQuartusProjectDir != null) && (elfSystemName != null)) {
            // With project dir "/proj" and system name "sys", this gives "/proj/sys_tb.spd". If
            // either value is null, the spd path is cleared.
            String path = elfQuartusProjectDir;
            path = path + "/" + elfSystemName;
            path += ModelSimModel._TB_SPD_EXTENSION; // Expand by name
            File spdFile = new File(path);
            this.setSpdPath(spdFile);
        } else {
            this.setSpdPath(null);
        }

    }

    /**
     * Get the current ModelSim path
     */
    @Override
    public File getModelSimPath() {
		return this.modelSimPath;
    }
	
    /**
     * Set the current ModelSim path
     */
    @Override
    public void setModelSimPath(File value) {
    	// Equal values, including null to null, return early so listeners are not notified without
    	// a change.
    	if ( (value==null) ? modelSimPath == null : value.equals( modelSimPath ) ) {
			return;
		}
		modelSimPath = value;
		// The old value is sent as null, so listeners cannot read the previous path from the
		// event.
		firePropertyChange("modelSimPath", null, modelSimPath);
	}
    	
    /**
     * Gets the ModelSim directory from the
     * $HOME/.sopc_builder/.sopc_builder file, or derives it from the
     * Quartus home directory if the file does not provide one.
     * 
     * @return The ModelSim path
     */
    public static String getModelSimDir() {
        String modelSimPath = ""; //$NON-NLS-1$

        //
        // OSes might not always have this property, so let the last
        // messages (below) serve as a fallback.
        //
        String userDir = System.getProperty("user.home"); //$NON-NLS-1$
        if (userDir == null)
            return "No user.home directory found."; //$NON-NLS-1$
        File sopcFile = new File(userDir + File.separator + ".sopc_builder/.sopc_builder");	//$NON-NLS-1$
        if (sopcFile.exists()) {
            modelSimPath = getModelSimPathFromFile(sopcFile);
        }
        boolean isWindows = System.getProperty("os.name").startsWith("Windows");
        // If we are still null then derive it instead
        if ((modelSimPath == null) || (modelSimPath.equals(""))) {
        	String path;
            AltEnvironment nios2AltEnv = PathUtils.getNios2AltEnv();
            // Sanity check it
            path = nios2AltEnv.getQuartusHome() + "/../modelsim_ae";
            if (new File(path).exists())
            {
            	modelSimPath = path; //NOSONAR
            }
            else
            {
            	path = nios2AltEnv.getQuartusHome() + "/../modelsim_ase";
            	if (new File(path).exists())
            	{
            		modelSimPath = path;
            	}
            }
            // Look within it
        	if (isWindows)
        	{
        		modelSimPath += "/win32aloem";
        	}
        	else
        	{
        		modelSimPath += "/linuxaloem";
        	}
        }
        // Clean it up by canonical, then set it
        try {
            // The canonical form resolves the "/.." taken from the Quartus home. An IOException
            // gives an empty string rather than an exception.
            return AlteraNativeLauncher.mixedpath(new File(modelSimPath).getCanonicalPath());
        } catch (IOException e) {
            LoggingModelUtils.logError(e);
            return ""; //$NON-NLS-1$
        }
    }
    
	private static String getModelSimPathFromFile(File sopcFile)
	{
		String modelSimPath = ""; //$NON-NLS-1$

        final String MODELSIM_PROP_NAME = "sopc_modelsim_dir"; //$NON-NLS-1$
        final String SIMULATOR_PROP_NAME = "sopc_simulator_dir"; //$NON-NLS-1$

        
        //
        // The file is read as a properties file.
        //
        BufferedInputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(sopcFile));
            Properties props = new Properties();
            props.load(in);
			modelSimPath = props.getProperty(MODELSIM_PROP_NAME);

			
			// sopc_modelsim_dir takes precedence. sopc_simulator_dir is used only when the first
			// is missing or empty.
			if (modelSimPath == null || "".equals(modelSimPath)) //$NON-NLS-1$
			{
				modelSimPath = props.getProperty(SIMULATOR_PROP_NAME);
			}
			
			if (modelSimPath != null)
			{
            /* Strip surrounding quotes and a trailing semicolon */
            if (modelSimPath.startsWith("\"") && modelSimPath.endsWith("\";"))
            {
                // A value of "\"/opt/ms\";" becomes /opt/ms. The quotes are stripped only when
                // both the leading quote and the trailing quote-semicolon are present.
                modelSimPath = modelSimPath.substring(1, modelSimPath.length()-2);
            }
			}
			else
			{
				modelSimPath = ""; //$NON-NLS-1$
			}

			return modelSimPath;
        } catch (IOException e) {
            // Null, like "", makes getModelSimDir derive the path from the Quartus home.
            return null; // Will attempt to derive it instead
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Just ignore as OK
                }
            }
        }
	}

    /**
     * Check see if the necessary components have been filled out
     */
    @Override
    public boolean validate() {
    	// Checks do not stop at the first failure, so every problem is logged before returning.
    	boolean valid = true;
    	if (modelSimPath == null) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.10")); //$NON-NLS-1$
			valid = false;
		} else if (!modelSimPath.exists()) {
			LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.16") + modelSimPath.getPath());	//$NON-NLS-1$
			valid = false;
		} else
        {
            if (modelSimPath.exists())
            {
                String vsim = isWin32() ? "vsim.exe" : "vsim";	//$NON-NLS-1$
                File vsimfile = new File(modelSimPath,vsim);
                if (!vsimfile.exists()) {
                    LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.1") + vsim
                    + Messages.getString("ModelSimModel.2") + vsimfile);	//$NON-NLS-1$
                    valid = false;
                }

            }
        }
    	
        // If it is a Qsys system then it must have a SPD file
        IElfQueryModel elfModel = ElfQueryModel.getInstance();
        Boolean elfQsysGeneratedSystem = elfModel.getElfQsysGeneratedSystem();

        // A null flag counts as not Qsys. Only a Qsys system needs an existing spd file.
        if (elfQsysGeneratedSystem != null && elfQsysGeneratedSystem)
        {
            if (spdPath == null)
            {
                LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.18")); //$NON-NLS-1$;
                valid = false;
            }
            else if (!spdPath.exists())
            {
                LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.19"));  //$NON-NLS-1$;
                valid = false;
            }
        }
        Boolean bSimEnabled = elfModel.getElfSimulationEnabled();

        // Note: In Qsys Simulation is implied!
        Boolean bQsysGenerated = elfModel.getElfQsysGeneratedSystem();

        // A null flag counts as false. At least one of Qsys generation or simulation must be on.
        if ( (bQsysGenerated == null || bQsysGenerated == false)
              && (bSimEnabled == null || bSimEnabled == false))
        {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.11"));  //$NON-NLS-1$;
            valid = false;
        }
        // Qsys already implies simulation, so having both flags set is rejected.
        if (bQsysGenerated != null && bQsysGenerated == true
              && bSimEnabled != null && bSimEnabled == true)
        {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.17"));  //$NON-NLS-1$;
            valid = false;
        }
    	
    	
		String quartusProjectDir = elfModel.getElfQuartusProjectDir();

        if (quartusProjectDir == null) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.12")); //$NON-NLS-1$;
            valid = false;
        } else {
            if (!new File(quartusProjectDir).exists()) {
                LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.13") + quartusProjectDir);  //$NON-NLS-1$;
                valid = false;
            }
        }

        String sopcSystemName = elfModel.getElfSystemName();
        if (sopcSystemName == null) {
            LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("ModelSimModel.14")); //$NON-NLS-1$;
            valid = false;
        } else if ((quartusProjectDir != null) && (new File(quartusProjectDir).exists())) {
            // Check <quartus_dir>/<system_name>_sim directory exists
            // (not checked for Qsys systems)
            if (bQsysGenerated == null || bQsysGenerated == false)
            {
            	String simDir = AltFile.localSlash(quartusProjectDir + File.separator + sopcSystemName + "_sim");	//$NON-NLS-1$

            	// This is logged only as a warning, yet it still makes validation fail.
            	if (!new File(simDir).exists()) {
                    LoggingModelUtils.logStatus(Level.WARNING, Messages.getString("ModelSimModel.15") + simDir);  //$NON-NLS-1$;
                    valid = false;
                }
            }
        }
        return valid;
    }
	


	/** 
	* Is this a Windows OS
	* @return true if this is a Windows OS
	*/
    public static boolean isWin32() {
        String os = System.getProperty("os.name").toLowerCase(); //$NON-NLS-1$
        if (os.startsWith("windows ")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

	@Override
	public void reset() {
		// Clearing first forces a modelSimPath event even when the derived directory equals the
		// current one, because the setter skips equal values.
		setModelSimPath(null);
		if (getModelSimDir() != null) {
			setModelSimPath(new File(getModelSimDir()));
		}
        this.setSpdPath(null);
	}

    /**
     * @return the _tb.spd path
     */
    @Override
    public File getSpdPath() {
        return spdPath;
    }

    /**
     * Sets the _tb.spd path and fires a property change (if the path has
     * changed.)
     * 
     * @param value The _tb.spd path
     */
    @Override
    public void setSpdPath(File value) {
        if ((value == null) ? spdPath == null : value.equals(spdPath)) {
            return;
        }
        File oldValue = spdPath;
        spdPath = value;
        // Unlike modelSimPath, the real old value is passed to listeners.
        firePropertyChange("spdPath", oldValue, spdPath);
    }
}
