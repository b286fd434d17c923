/*
 * Runs a Swing Application Framework desktop app that loads and saves flash settings as
 * `.flash-settings` files holding a `PersistModels` map, through the framework's local storage.
 * `startup` builds the view, installs a `BusyIndicator` glass pane and, if `main` received a file
 * argument, runs a `LoadTask` on it. Loading runs in the background: `LoadTask` may rewrite an old
 * class name in the file, decodes the map, hands it to `ModelUtilities`, builds tabs and
 * re-validates the models. Saving fills `storeMap` from the models and writes it under the current
 * file's name, and Save As picks a file and then calls `saveMap`. `settingsFile`, `storeMap`,
 * `saveChanges` and the `lastFlashSettingsLocation` preference are shared across these paths.
 */
package com.torrazo.embeddedsw.flash.ui;

import com.torrazo.embeddedsw.flash.model.ModelUtilities;
import com.torrazo.embeddedsw.flash.model.internal.SystemConsoleConnectionModel;
import com.torrazo.embeddedsw.flash.ui.resources.Messages;
import com.torrazo.embeddedsw.utilities.AbstractFileChooser;
import com.torrazo.embeddedsw.utilities.IFileChooser;
import com.torrazo.embeddedsw.utilities.bean.PersistModels;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.prefs.Preferences;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.Task;

public class FlashGeneratorProgrammerApp extends SingleFrameApplication {
	
	/**
	 * Static because `main` sets it from a single command-line argument before `launch` creates
	 * the instance, and `startup` then reads it.
	 */
	private static String argFlashSettingsFile = null;
	/**
	 * Per-user preferences node for this package, whose key `lastFlashSettingsLocation` supplies
	 * the starting location for both the open and save choosers.
	 */
	Preferences prefNode; 
	   /*
     * This is the location and name of the most recently opened or saved
     * properties file (.flash-settings) - or - null if there is none or
     * the last one could not be loaded.
     */
    File settingsFile;
    /**
     * Filled by `ModelUtilities.saveMap` before each save and read by `ModelUtilities` after a
     * load; set to null when a load aborts, and `saveMap` recreates it if needed.
     */
    PersistModels storeMap;
	
	/**
	 * Backs the `saveEnabled` property that the `saveMap` action's `enabledProperty` is bound to;
	 * change it only through the setter so the change event fires.
	 */
	private boolean saveEnabled = false;
	private boolean saveAsEnabled = false;
	/**
	 * Created in `startup`; `ApplicationInputBlocker` reads this field, so blocked tasks must be
	 * created after `startup` has run.
	 */
	private BusyIndicator busyIndicator;
	private FlashGeneratorProgrammerView view;
	/**
	 * Unsaved-changes flag: set from outside through `setSaveChanges`, cleared after a successful
	 * load or save, and checked by `shutdown`.
	 */
	private boolean saveChanges;
	/**
	 * Carries the `LoadTask` out of the chooser callback in `loadMap`; reset to null on each call
	 * so that a dismissed dialog returns null and no task runs.
	 */
	Task<Void, Void> task;

	@Override
	protected void startup() {
		// Sets the JVM-wide default locale, so all later locale-sensitive formatting in the
		// process uses English.
		Locale.setDefault(Locale.ENGLISH);
		
		// Get the persistent user node
	     prefNode = Preferences.userNodeForPackage(FlashGeneratorProgrammerApp.class);
	     // Starts with an empty map so a save before any load still has a map to fill.
	     storeMap = new PersistModels();
		
		view = new FlashGeneratorProgrammerView(this);
		
		// Closing the window goes through `exit()`, so the framework's exit path runs and reaches
		// `shutdown`, which may prompt to save.
		WindowListener listener = new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent w) {
				exit();
			}
		};
		
		view.getFrame().addWindowListener(listener);
		// A null reference component centres the frame on the screen.
		getMainFrame().setLocationRelativeTo(null);
		show(view);
		// This blocks all user action when an operation is in progress
		busyIndicator = new BusyIndicator();
		// `setGlassPane` keeps the previous glass pane's visibility, so the indicator stays hidden
		// until a task's input blocker calls `start`.
		getMainFrame().setGlassPane(busyIndicator);
		
		// Open file if given in arguments
		if (argFlashSettingsFile!=null){
			// Made absolute so `LoadTask` can get a non-null parent directory; for example, a bare
			// `board.flash-settings` would otherwise have no parent file.
			settingsFile = new File(argFlashSettingsFile).getAbsoluteFile();
			if (settingsFile.exists())
			{
				// This check is case-sensitive, unlike the chooser filter, so `X.FLASH-SETTINGS`
				// is rejected here but is shown in the open dialog.
				if (argFlashSettingsFile.endsWith(".flash-settings"))
				{
					// Executed directly rather than through the `loadMap` action, so the blocker
					// is attached by hand to show the busy pane while the task runs.
					Task<Void,Void> task = new LoadTask(settingsFile);
					task.setInputBlocker(new ApplicationInputBlocker(task));
					task.execute();
				}
				else
					LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("FlashGeneratorProgrammerApp.1") + argFlashSettingsFile); //$NON-NLS-1$
			}
			else
				LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("FlashGeneratorProgrammerApp.2") + argFlashSettingsFile); //$NON-NLS-1$
		}
	}

	@Override
	protected void configureWindow(Window root) {
	
	}

    /**
     * Offers to save unsaved changes before shutting down.
     */
    @Override
    protected void shutdown() {
    	
		// Prompts only when there are unsaved changes and a current file exists; changes that were
		// never given a file are dropped without asking.
		if (saveChanges && (settingsFile != null))
		{
			int confirmation = JOptionPane.showConfirmDialog(view.getFrame(), 
					Messages.getString("FlashGeneratorProgrammerApp.26"), //$NON-NLS-1$
					Messages.getString("FlashGeneratorProgrammerApp.25"), //$NON-NLS-1$
					JOptionPane.YES_NO_OPTION);
			if (confirmation == JOptionPane.YES_OPTION)
			{
				try
				{
					// Runs synchronously, so the file is written before the connection model is
					// cleared and the framework finishes shutting down.
					saveMap();
				} catch (IOException e)
				{
					LoggingModelUtils.logError( e);
				}
			}

		}
		SystemConsoleConnectionModel.clearInstance();
        super.shutdown();
    }

    /**
     * Load all contents from a .flash-settings file to MAPs
     */
    @Action(block = Task.BlockingScope.APPLICATION)
    public Task<Void, Void> loadMap() {

    	task = null;

    	// Its callbacks run during `showDialog`; `setApprovedFile` is the only one that sets
    	// `task`.
    	IFileChooser fileChooser = new AbstractFileChooser(getMainFrame()) {
			
			@Override
			public Set<FileFilter> getFilters() {
				Set<FileFilter> filters = new LinkedHashSet<>();
				filters.add(new FileFilter() {
		    			 final String filenamePattern = ".flash-settings"; //$NON-NLS-1$
		    			 @Override
		    		        public boolean accept(File f) {
		    		            // Directories are always accepted so the user can navigate, and
		    		            // files match on a lower-cased name, so any case of the extension
		    		            // is listed.
		    		            if (f.isFile()) {
		    		                final String s = f.getName().toLowerCase();
		    		                return s.endsWith (filenamePattern);
		    		            }
		    		            return true;
		    		        }

		    			 @Override
		    			public String getDescription() {
		    	               return Messages.getString("FlashGeneratorProgrammerApp.32"); //$NON-NLS-1$
		    	           }
		    	    });
				return filters;			}
			
			@Override
			public void handleNotApproved() {
				
			}
			
			@Override
			public String getTitle() {
				return Messages.getString("FlashGeneratorProgrammerApp.9"); //$NON-NLS-1$
			}
			
			@Override
			public boolean getDirectoriesOnly() {
				return false;
			}
			
			@Override
			public String getCurrentDir() {
				 //Get the last saved files path string back from the preferences 
			 	String currentDir = prefNode.get("lastFlashSettingsLocation", System.getProperty("user.dir"));   //$NON-NLS-1$ //$NON-NLS-2$
			 	return currentDir;
			}
			
			@Override
			public String getApproveButtonStr() {
				return Messages.getString("FlashGeneratorProgrammerApp.8"); //$NON-NLS-1$
			}
			
			@Override
			public void setApprovedFile(File selectedFile) {
				// Set before the existence check, so a name that does not exist still becomes the
				// current file and the window title, but no `LoadTask` is created for it.
				settingsFile = selectedFile;
				getMainFrame().setTitle(Messages.getString("FlashGeneratorProgrammerApp.10") + settingsFile); //$NON-NLS-1$

		    	// Save this last-saved location to the Preference node
				prefNode.put("lastFlashSettingsLocation", settingsFile.getPath()); //$NON-NLS-1$

				// load task can block user action till complete
				if (settingsFile.exists()) {
						task = new LoadTask(settingsFile);
						task.setInputBlocker(new ApplicationInputBlocker(task));
				}
				LoggingModelUtils.clearStatus();
				LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("FlashGeneratorProgrammerApp.12") + settingsFile.getPath()); //$NON-NLS-1$
				
			}
			
			@Override
			public void handleErrorApproved() {
				
			}
		};
		// `task` is read only after this call returns, so it is non-null only if a file that
		// exists was approved during this dialog.
		fileChooser.showDialog(false);
    
    	return task;
    }
    
    /**
     * A task for loading from .flash-settings file
     *
     */
    private class LoadTask extends Task<Void, Void>
    {
        /**
         * The file to read; `doInBackground` uses its parent as the local-storage directory and
         * its bare name as the key for loading.
         */
        private File loadFile;

        LoadTask(File loadFile) {
            super(Application.getInstance());
            this.loadFile = loadFile;
            
            // Loading cannot be cancelled by the user; the only cancel path is the direct
            // `cancelled()` calls below.
            setUserCanCancel(false);
        }

        @Override
        protected Void doInBackground() throws InterruptedException,
        			FileNotFoundException {
        	
    		LoggingModelUtils.clearInfo();
        	LoggingModelUtils.clearStatusAndConsole();
        	setMessage(Messages.getString("FlashGeneratorProgrammerApp.13")); //$NON-NLS-1$
        	setDescription(Messages.getString("FlashGeneratorProgrammerApp.14")); //$NON-NLS-1$
        	// False only when the user declines the rewrite of an old-format file; the load then
        	// stops before anything is decoded.
        	boolean converted = convertFrom91PersistModel();
        	if (!converted)
        	{
        		storeMap = null;
        		// Called directly only to set the status message; the task still ends normally,
        		// and `succeeded` skips its message because `storeMap` is null.
        		cancelled();
        		return null;
        	}
        	
        	// set directory for save/load

        	File parentFile = loadFile.getParentFile();
        	// Local storage resolves names against its directory, so it is pointed at the file's
        	// folder; with no usable parent, the previously set directory is used.
        	if (parentFile != null && parentFile.isDirectory()) {
        		getContext().getLocalStorage().setDirectory(parentFile);
        	}

            try {
            	storeMap = (PersistModels) getContext().getLocalStorage()
            			.load(loadFile.getName());
        	} 
            catch (IOException e)
            {
            	LoggingModelUtils.logStatus(Level.SEVERE, e.getMessage());
            	storeMap = null;
            	cancelled();
            	return null;
            }

            
            if(null != storeMap)
            {
            	// Status output is silenced while the models absorb the map and re-enabled at
            	// `FINE` afterwards.
            	LoggingModelUtils.disableStatus();
            	converted = ModelUtilities.loadMap(storeMap);
            	if (!converted)
            	{
                	// Clearing the file makes the next save fall through to Save As, while the
                	// partly loaded map is kept.
                	settingsFile = null;
            	}
            	LoggingModelUtils.enableStatus(Level.FINE);
            }
            else
            {
            	// A null result from local storage ends the load without building tabs or enabling
            	// the save actions.
            	LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("FlashGeneratorProgrammerApp.15") + loadFile.getName()); //$NON-NLS-1$
            	return null;
            }
            
         // Building tabs for all available files in MAP 
     	view.addMemoryFilesTabs(); 
            
		// `invokeAndWait` with an empty runnable returns only after every event queued before it
		// has run, including any tab updates posted by `addMemoryFilesTabs`, so `loadAddedFiles`
		// sees the new tabs.
		try
        {
            // Wait for the fsTabbedPane to be updated before enabling files
            // in MAP
            EventQueue.invokeAndWait(new Runnable() {
                @Override
				public void run() {
                }
            });
        } catch (InvocationTargetException e)
        {
            LoggingModelUtils.logError( e);
        }
            
            //  LOAD FILE INFO
            ModelUtilities.loadAddedFiles(storeMap);
            
    		// Enabling both save actions fires property changes, which enable the Save and Save As
    		// actions bound to them.
    		getMainFrame().setTitle(Messages.getString("FlashGeneratorProgrammerApp.16") +  //$NON-NLS-1$
    				loadFile.getPath());
    		((FlashGeneratorProgrammerApp) FlashGeneratorProgrammerApp.getInstance()).setSaveEnabled(true);
    		((FlashGeneratorProgrammerApp) FlashGeneratorProgrammerApp.getInstance()).setSaveAsEnabled(true);
    		
        	// Re-validate all the models so that any errors are correctly reported to the GUI
            ModelUtilities.validateModels();

            // Cleared last, so the state just loaded does not count as an unsaved change.
            saveChanges = false;
    		
            return null;
        }

		/**
		 * Reads the whole file and, if it names the old `PersistModels` class, asks for OK/Cancel.
		 * OK rewrites every occurrence to the new package in place and returns true; Cancel
		 * returns false. A file without the old name, or any exception, also returns true so the
		 * load goes on.
		 */
		private boolean convertFrom91PersistModel() {
			BufferedInputStream bin = null;
	        FileInputStream fin = null;
	        FileWriter out = null;
	        ByteArrayOutputStream entireFileContentsBuffer = new ByteArrayOutputStream();
	    	try {
				fin = new FileInputStream(loadFile);
				bin = new BufferedInputStream(fin);
				// Copies the file in 1024-byte chunks until `read` returns -1 at end of stream.
				byte[] contents = new byte[1024];
				int bytesRead = 0;
				while( (bytesRead = bin.read(contents)) != -1){ 
					entireFileContentsBuffer.write(contents, 0, bytesRead);
				}
				fin.close();
				// Decoded with the platform default charset; `FileWriter` writes with that same
				// default, so the rewrite keeps the encoding.
				String entireFileContents = entireFileContentsBuffer.toString();
				if (entireFileContents.contains("com.torrazo.embeddedsw.flash.model.PersistModels"))
				{
					int confirmation = JOptionPane.showConfirmDialog(view.getFrame(), 
							Messages.getString("FlashGeneratorProgrammerApp.18"),
							Messages.getString("FlashGeneratorProgrammerApp.19"),
							JOptionPane.OK_CANCEL_OPTION);
					if (confirmation == JOptionPane.OK_OPTION)
					{
			    		entireFileContents = entireFileContents.replace(
							"com.torrazo.embeddedsw.flash.model.PersistModels",
							"com.torrazo.embeddedsw.utilities.bean.PersistModels");
			    		// Overwrites the original file, so the converted form is what local
			    		// storage decodes next.
			    		out = new FileWriter(loadFile);
			    		out.write(entireFileContents);
			    		out.close();
					}
					else
						return false;
				}
	    	} catch (Exception e) {
	    		// The error is only logged; control falls through to `return true`, and decoding
	    		// is then attempted on the file as it stands.
	    		LoggingModelUtils.logStatus(Level.SEVERE, e.getMessage());
			}
	    	finally {
	    		try {
	    			if (out != null) out.close();
	    			if (fin != null) fin.close();
	    			if (bin != null) bin.close();
	    		} catch (IOException e) {
	    			LoggingModelUtils.logStatus(Level.SEVERE, e.getMessage());
				}
	    	}
			return true;
		}
        
        @Override
        protected void succeeded(Void ignored) {
        	// A null `storeMap` means the load was aborted, so no success message is shown.
        	if (storeMap!=null)
        	{
            LoggingModelUtils.clearStatus();
            setMessage(Messages.getString("FlashGeneratorProgrammerApp.22"));  //$NON-NLS-1$
        	LoggingModelUtils.logInfo(
        			Messages.getString("FlashGeneratorProgrammerApp.23") + //$NON-NLS-1$
        			loadFile.getPath());

        	}
        }
        
        @Override
        protected void cancelled() {
        	setMessage(Messages.getString("FlashGeneratorProgrammerApp.24"));
        }

    }
    
    public boolean isSaveEnabled() {
        return saveEnabled;
    }

    /**
     * The property-change event is what the framework uses to re-evaluate actions whose
     * `enabledProperty` names this property.
     */
    public void setSaveEnabled(boolean saveEnabled) {
        boolean oldValue = this.saveEnabled;
        this.saveEnabled = saveEnabled;
        firePropertyChange("saveEnabled", oldValue, this.saveEnabled); //$NON-NLS-1$
    }

    public boolean isSaveAsEnabled() {
        return saveAsEnabled;
    }

    /**
     * Despite its parameter name, this updates only `saveAsEnabled` and fires `saveAsEnabled`.
     */
    public void setSaveAsEnabled(boolean saveEnabled) {
        boolean oldValue = this.saveAsEnabled;
        this.saveAsEnabled = saveEnabled;
        firePropertyChange("saveAsEnabled", oldValue, this.saveAsEnabled); //$NON-NLS-1$
    }
    
    /**
     * With no current file it delegates to `saveAsMap`, which sets the file and calls back here.
     * Otherwise it clears and refills the map and saves it under the file's name with the
     * extension ensured: for example, `board` is written as `board.flash-settings`. Only the name
     * is passed, so the file lands in the directory local storage was last pointed at by a load or
     * Save As.
     */
    @Action(enabledProperty = "saveEnabled")
    public void saveMap() throws IOException {
    	if (settingsFile == null) {
    		saveAsMap();
    	} else {
        	
        	if (storeMap == null) {
        		storeMap = new PersistModels();
        	}
        	// Cleared before filling so entries from an earlier load or save do not linger in the
        	// written file.
        	storeMap.clear();
        	
            ModelUtilities.saveMap(storeMap);	  
            
            String flashSettingsFileName = settingsFile.getName();
            String flashSettingsFilePath = settingsFile.getPath();
            String flashSettingsExt = ".flash-settings";


            if (!flashSettingsFileName.endsWith(flashSettingsExt)) {
            	flashSettingsFileName +=  flashSettingsExt;
            	flashSettingsFilePath += flashSettingsExt;
            }

            getContext().getLocalStorage().save(storeMap, flashSettingsFileName);
            
    		getMainFrame().setTitle(Messages.getString("FlashGeneratorProgrammerApp.0") + flashSettingsFilePath); //$NON-NLS-1$
    		LoggingModelUtils.logInfo(Messages.getString("FlashGeneratorProgrammerApp.29") + flashSettingsFilePath); //$NON-NLS-1$
            saveChanges = false;
    	}

    }

    /**
     * Save data to .flash-settings file
     */
    @Action(enabledProperty = "saveAsEnabled")
    public void saveAsMap() {

    	// Same filter and starting directory as the open chooser, but approving a file here writes
    	// it at once through `saveMap`.
    	IFileChooser fileChooser = new AbstractFileChooser(getMainFrame()) {
			
			@Override
			public Set<FileFilter> getFilters() {
				
				Set<FileFilter> filters = new LinkedHashSet<>();
				filters.add(new FileFilter() {
		    			 final String filenamePattern = ".flash-settings"; //$NON-NLS-1$
		    			 @Override
		    		        public boolean accept(File f) {
		    		            if (f.isFile()) {
		    		                final String s = f.getName().toLowerCase();
		    		                return s.endsWith (filenamePattern);
		    		            }
		    		            return true;
		    		        }

		    			 @Override
		    			public String getDescription() {
		    	               return Messages.getString("FlashGeneratorProgrammerApp.32"); //$NON-NLS-1$
		    	           }
		    	    });
				return filters;
			}
			
			@Override
			public void handleNotApproved() {
				
			}
			
			@Override
			public String getTitle() {
				return Messages.getString("FlashGeneratorProgrammerApp.39");
			}
			
			@Override
			public boolean getDirectoriesOnly() {
				return false;
			}
			
			@Override
			public String getCurrentDir() {
				 //Get the last saved files path string back from the preferences 
			 	String currentDir = prefNode.get("lastFlashSettingsLocation", System.getProperty("user.dir"));   //$NON-NLS-1$ //$NON-NLS-2$
			 	return currentDir;
			}
			
			@Override
			public String getApproveButtonStr() {
				return Messages.getString("FlashGeneratorProgrammerApp.35");
			}
			
			@Override
			public void setApprovedFile(File selectedFile) {
				// Save this last-saved location to the Preference node
				prefNode.put("lastFlashSettingsLocation", selectedFile.getAbsolutePath()); //$NON-NLS-1$
				// set directory for save/load 
				File parentFile = selectedFile.getParentFile();
				// Must come before `saveMap`, because the save passes only a file name and so
				// resolves it against this directory.
				if (parentFile != null && parentFile.isDirectory()) {
					getContext().getLocalStorage().setDirectory(parentFile);
				}
				// Set before calling `saveMap` so that it takes the save branch and does not call
				// back into Save As.
				settingsFile = selectedFile;
				try {
					saveMap();
				} catch (IOException e) {
					LoggingModelUtils.logError(e);
				}

			}
			
			@Override
			public void handleErrorApproved() {
				
			}

    	};
    	
    	// Passed `true` here and `false` in `loadMap`.
    	fileChooser.showDialog(true);

    }

    /**
     * With two or more arguments it logs an error and opens no file; with exactly one it records
     * that argument as the settings file to load.
     */
    public static void main(String[] args) {
    	
    	if (args != null)
    	{
    		List<String> argList = Arrays.asList(args);
    		if (argList.size() > 1)
    		{
    			LoggingModelUtils.logStatus(Level.SEVERE, Messages.getString("FlashGeneratorProgrammerApp.38")); 
    		}
    		else if (argList.size() == 1)
    		{
    			argFlashSettingsFile = argList.get(0);
    		}
    	}

		SwingUtilities.isEventDispatchThread();
		launch(FlashGeneratorProgrammerApp.class, args);
    }
    
    /**
     * Glass pane that blocks input while visible. Registering even an empty mouse adapter makes it
     * receive mouse events instead of the components beneath it, and the input verifier returns
     * false while it is visible, so focus cannot leave it.
     */
    private static class BusyIndicator extends JComponent implements ActionListener {

        BusyIndicator() {
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            MouseInputListener blockMouseEvents = new MouseInputAdapter() {
            };
            addMouseMotionListener(blockMouseEvents);
            addMouseListener(blockMouseEvents);

            InputVerifier retainFocusWhileVisible = new InputVerifier() {

                @Override
                public boolean verify(JComponent c) {
                    return !c.isVisible();
                }
            };

            setInputVerifier(retainFocusWhileVisible);
        }

        void start() {
            setVisible(true);
            // Taking focus sends keystrokes to the indicator, where the verifier then holds them.
            requestFocusInWindow();
        }

        void stop() {
            setVisible(false);
        }

        public void actionPerformed(ActionEvent e) {
        }
    }
    
    /**
     * The framework calls `block` when the task starts and `unblock` when it ends, which shows and
     * hides the shared `busyIndicator` over the main window.
     */
    class ApplicationInputBlocker extends Task.InputBlocker {

        ApplicationInputBlocker(Task<Void, Void> task) {
            super(task, Task.BlockingScope.WINDOW, busyIndicator);
        }

        @Override
        protected void block() {
            busyIndicator.start();
        }

        @Override
        protected void unblock() {
            busyIndicator.stop();
        }
    }

	/**
	 * Lets other code mark the settings as modified, so `shutdown` offers to save them.
	 */
	public void setSaveChanges(boolean saveChanges) {
		this.saveChanges = saveChanges;
	}

}
