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

/**
 * The main class of the Flash Generator/Programmer application.
 * 
 * <p>
 * This class extends <code>SingleFrameApplication</code>, the basic Swing
 * application framework. It creates the main view and handles loading and
 * saving of flash settings files.
 * </p>
 */
public class FlashGeneratorProgrammerApp extends SingleFrameApplication {

  /**
   * Set by main before launch and read once in startup.
   */
  private static String argFlashSettingsFile = null;

  /** Preferences node of the application. */
  Preferences prefNode;
  /** Handler of current flash settings file. */
  File settingsFile;
  /** Object which contains the persisted models. */
  PersistModels storeMap;

  /** Flag if save button is enabled or not. */
  private boolean saveEnabled = false;
  /** Flag if save as button is enabled or not. */
  private boolean saveAsEnabled = false;

  /** The busy indicator. */
  private BusyIndicator busyIndicator;
  /** Main view of the Generator/Programmer. */
  private FlashGeneratorProgrammerView view;

  /**
   * Set by other code through setSaveChanges, cleared after a load or save, and read on shutdown.
   */
  private boolean saveChanges;

  /**
   * The Class LoadTask loads XML content from the file into <code> storeMap</code>.
   */
  private class LoadTask extends Task<Void, Void> {
    private File loadFile;

    LoadTask(File loadFile) {
      super(Application.getInstance());
      this.loadFile = loadFile;
      // The load cannot be cancelled by the user; cancelled is only called from within
      // doInBackground.
      setUserCanCancel(false);
    }

    @Override
    protected Void doInBackground() throws InterruptedException, FileNotFoundException {
      LoggingModelUtils.clearInfo();
      LoggingModelUtils.clearStatusAndConsole();
      setMessage(Messages.getString("FlashGeneratorProgrammerApp.13")); //$NON-NLS-1$
      setDescription(Messages.getString("FlashGeneratorProgrammerApp.14")); //$NON-NLS-1$

      // Runs before the load so that a file naming the old PersistModels class is rewritten first.
      // If the user declines, storeMap is nulled, so succeeded logs nothing.
      if (!convertFrom91PersistModel()) {
        storeMap = null;
        cancelled();
        return null;
      }
      // Local storage loads by bare file name against its own directory. The directory must point
      // at the file's parent before load, or the name is resolved against the previously used
      // folder.
      File parentFile = loadFile.getParentFile();
      if (parentFile != null && parentFile.isDirectory()) {
        // record parent directory as the local storage directory
        getContext().getLocalStorage().setDirectory(parentFile);
      }
      try {
      storeMap = (PersistModels) getContext()
        .getLocalStorage().load(loadFile.getName());
      }
      catch (IOException e) {
        LoggingModelUtils.logStatus(java.util.logging.Level.SEVERE, e.getMessage());
        storeMap = null;
        cancelled();
        return null;
      }
      // A null result is logged but not cancelled. succeeded still runs and skips its messages
      // because storeMap is null.
      if (storeMap == null) {
        LoggingModelUtils.logStatus(java.util.logging.Level.SEVERE,
            Messages.getString("FlashGeneratorProgrammerApp.15") + //$NON-NLS-1$
                loadFile.getName());
        return null;
      }
      
      // Status output is suppressed while the tabs are filled and re-enabled at FINE afterwards.
      LoggingModelUtils.disableStatus();
      // expand all the tabs and load the data into them
      if (!ModelUtilities.loadMap(storeMap)) {
        // Clearing settingsFile makes the next Save go through the Save As dialog, since saveMap
        // falls back to saveAsMap on null.
        settingsFile = null;
      }
      LoggingModelUtils.enableStatus(java.util.logging.Level.FINE);
      
      view.addMemoryFilesTabs();
      
      // wait until the events queued so far on the event dispatch thread are processed
      try {
        // An empty Runnable passed to invokeAndWait returns only after every event already queued
        // on the event dispatch thread has run. This lets the work started by the calls above
        // finish before loadAddedFiles runs. This method runs off the event dispatch thread, which
        // is what allows the wait.
        EventQueue.invokeAndWait(new Runnable() {
          @Override
          public void run() {
          }
        });
      } catch (InvocationTargetException e) {
        LoggingModelUtils.logError(e);
      }
      ModelUtilities.loadAddedFiles(storeMap);
      
      getMainFrame().setTitle(Messages.getString("FlashGeneratorProgrammerApp.16") + loadFile.getPath()); //$NON-NLS-1$
      ((FlashGeneratorProgrammerApp) Application.getInstance()).setSaveEnabled(true);
      ((FlashGeneratorProgrammerApp) Application.getInstance()).setSaveAsEnabled(true);
      ModelUtilities.validateModels();
      // Reset last, after all models are filled, so a freshly loaded file counts as unchanged when
      // shutdown asks about saving.
      saveChanges = false;
      return null;
    }

    /**
     * Rewrites a settings file that refers to the old PersistModels class name,
     * if the user agrees.
     *
     * @return false, if the user declined the conversion
     */
    private boolean convertFrom91PersistModel() {
      StringBuffer entireFileContentsBuffer = new StringBuffer();
      ByteArrayOutputStream entireFileBytes = new ByteArrayOutputStream();
      BufferedInputStream bin = null;
      FileWriter out = null;
      FileInputStream fin = null;
      try {
        fin = new FileInputStream(loadFile);
        bin = new BufferedInputStream(fin);
        byte[] contents = new byte[1024];

        int bytesRead = 0;
        while (true) {
          bytesRead = bin.read(contents);
          if (bytesRead != -1) {
            entireFileBytes.write(contents, 0, bytesRead);
          } else {
            break;
          }
        }
        fin.close();
        // toString decodes with the platform default charset. FileWriter below also encodes with
        // it, so the rewrite uses the same charset as the read.
        entireFileContentsBuffer.append(entireFileBytes.toString());
        String entireFileContents = entireFileContentsBuffer.toString();
        // OK rewrites the file in place with the new class name. Cancel returns false and aborts
        // the whole load.
        if (entireFileContents.contains("com.torrazo.embeddedsw.flash.model.PersistModels")) {
          if(JOptionPane.showConfirmDialog(FlashGeneratorProgrammerApp.this.view.getFrame(), 
                  Messages.getString("FlashGeneratorProgrammerApp.18"), //$NON-NLS-1$
                  Messages.getString("FlashGeneratorProgrammerApp.19"), JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) { //$NON-NLS-1$
            entireFileContents = entireFileContents.replace("com.torrazo.embeddedsw.flash.model.PersistModels", //$NON-NLS-1$
                    "com.torrazo.embeddedsw.utilities.bean.PersistModels"); //$NON-NLS-1$
            out = new  FileWriter(loadFile);
            out.write(entireFileContents);
            out.close();
          } else {
            return false;
          }
        }
      } catch (Exception e) {
        LoggingModelUtils.logStatus(java.util.logging.Level.SEVERE, e.getMessage());
        // A read or write failure still returns true, so the load goes ahead and reports its own
        // error if the file cannot be parsed.
        return true;
      } finally {
        
        try {
          if (out != null)
            out.close();
          if (fin != null)
            fin.close();
          if (bin != null)
            bin.close();
        } catch (IOException e) {
            LoggingModelUtils.logStatus(java.util.logging.Level.SEVERE, e.getMessage());
        }
      }
      return true;
    }

    @Override
    protected void succeeded(Void ignored) {
      if (storeMap != null) {
        LoggingModelUtils.clearStatus();
        setMessage(Messages.getString("FlashGeneratorProgrammerApp.22")); //$NON-NLS-1$
        LoggingModelUtils.logInfo(Messages.getString("FlashGeneratorProgrammerApp.23") + loadFile.getPath()); //$NON-NLS-1$
      }
    }

    @Override
    protected void cancelled() {
      setMessage(Messages.getString("FlashGeneratorProgrammerApp.24")); //$NON-NLS-1$
    }
  }
  
  /**
   * The Class ApplicationInputBlocker.
   */
  class ApplicationInputBlocker extends Task.InputBlocker {
    
    /**
     * Instantiates a new application input blocker.
     *
     * @param task the task
     */
    ApplicationInputBlocker(Task<Void, Void> task) {
      // Blocks the window, with busyIndicator as the component shown while the task runs.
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

  /** Task which loads data from the map. */
  Task<Void, Void> task;

  /* (non-Javadoc)
   * @see org.jdesktop.application.Application#startup()
   */
  @Override
  protected void startup() {
    // Set before the view is built so components created afterwards use English formatting.
    Locale.setDefault(Locale.ENGLISH);
    prefNode = Preferences.userNodeForPackage(FlashGeneratorProgrammerApp.class);
    storeMap = new PersistModels();
    view = new FlashGeneratorProgrammerView(this);
    WindowListener listener = new WindowAdapter(){
      public void windowClosing(WindowEvent w){
    	  exit();
      }
    };
    view.getFrame().addWindowListener(listener);
    getMainFrame().setLocationRelativeTo(null);
    show(view);

    // Installed after show so the indicator covers the realized main frame.
    busyIndicator = new BusyIndicator();
    getMainFrame().setGlassPane(busyIndicator);
    if (argFlashSettingsFile != null) {
      File settingsFile = new File(argFlashSettingsFile);
      if (settingsFile.exists()) {
        // This check is case-sensitive, unlike the chooser filters, which lowercase the name
        // first.
        if (argFlashSettingsFile.endsWith(".flash-settings")) {
          Task<Void, Void> task = new LoadTask(settingsFile);
          task.setInputBlocker(new ApplicationInputBlocker(task));
          task.execute();
        }
        else {
          LoggingModelUtils.logStatus(java.util.logging.Level.SEVERE,
              Messages.getString("FlashGeneratorProgrammerApp.1") + argFlashSettingsFile); //$NON-NLS-1$
        }
      }
      else {
        LoggingModelUtils.logStatus(java.util.logging.Level.SEVERE,
            Messages.getString("FlashGeneratorProgrammerApp.2") + argFlashSettingsFile); //$NON-NLS-1$
      }
    }
  }

  /* (non-Javadoc)
   * @see org.jdesktop.application.Application#configureWindow(java.awt.Window)
   */
  @Override protected void configureWindow(Window root) {
  }

  @Override
  protected void shutdown() {
      // check if the saveChanges flags is true
      if (saveChanges && settingsFile != null) {
          if (JOptionPane.showConfirmDialog(view.getFrame(),
                  Messages.getString("FlashGeneratorProgrammerApp.26"), //$NON-NLS-1$
                  Messages.getString("FlashGeneratorProgrammerApp.25"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) { //$NON-NLS-1$
              try {
                  saveMap();
              } catch (IOException e) {
                  LoggingModelUtils.logError(e);
              }
          }
      }

    // Runs whatever the user answered and even if saving failed.
    SystemConsoleConnectionModel.clearInstance();
    super.shutdown();
  }

  /**
   * Action to load the map.
   * This action is blocked while it is being executed to
   * prevent interference with concurrent operations.
   * <p>
   * The function calls the file chooser and creates a new task, which loads data.
   * If the selection of loaded map is not approved, the load task is not created.
   * </p>
   * @return a Task object
   */
  @Action(block = Task.BlockingScope.APPLICATION)
  public Task<Void, Void> loadMap() {
    // Reset so that a declined dialog or a nonexistent file returns null, and the framework then
    // has no task to run.
    task = null;
    IFileChooser fileChooser = new AbstractFileChooser(getMainFrame()) {

      @Override
      public Set<FileFilter> getFilters() {
        Set<FileFilter> filters = new LinkedHashSet<FileFilter>();
        filters.add(new FileFilter() {
          final String filenamePattern = ".flash-settings"; //$NON-NLS-1$ 
          @Override
          public boolean accept(File f) {
            if (f.isFile()) {
              return f.getName().toLowerCase().endsWith(filenamePattern); //$NON-NLS-1$ 
            }
            // Directories are always accepted so the user can navigate into them.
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
        return Messages.getString("FlashGeneratorProgrammerApp.9"); //$NON-NLS-1$
      }

      @Override
      public boolean getDirectoriesOnly() {
        return false;
      }

      @Override
      public String getCurrentDir() {
        String currentDir = prefNode
            .get("lastFlashSettingsLocation", System.getProperty("user.dir")); //$NON-NLS-1$ //$NON-NLS-2$
        return currentDir;
      }

      @Override
      public String getApproveButtonStr() {
        return Messages.getString("FlashGeneratorProgrammerApp.8"); //$NON-NLS-1$
      }

      @Override
      public void setApprovedFile(File selectedFile) {
        settingsFile = selectedFile;
        getMainFrame().setTitle(Messages.getString("FlashGeneratorProgrammerApp.10") + settingsFile); //$NON-NLS-1$
        // Stores the file path under the key both choosers use as their start directory.
        prefNode.put("lastFlashSettingsLocation", settingsFile.getPath()); //$NON-NLS-1$
        // For a nonexistent file no task is created, but settingsFile is still set, so a later
        // Save writes to that location.
        if (settingsFile.exists()) {
          task = new LoadTask(settingsFile);
          task.setInputBlocker(new ApplicationInputBlocker(task));
        }
        LoggingModelUtils.clearStatus();
        LoggingModelUtils.logStatus(java.util.logging.Level.SEVERE, Messages.getString("FlashGeneratorProgrammerApp.12") + settingsFile.getPath()); //$NON-NLS-1$
      }

      @Override
      public void handleErrorApproved() {
      }
    };
    fileChooser.showDialog(false);
    return task;
  }
  
  /**
   * Checks if Save button is enabled.
   *
   * @return true, if Save button is enabled
   */
  public boolean isSaveEnabled() {
    return saveEnabled;
  }

  /**
   * Sets the save enabled.
   *
   * @param saveEnabled true, if save button has to be enabled
   */
  public void setSaveEnabled(boolean saveEnabled) {
    boolean oldValue = this.saveEnabled;
    this.saveEnabled = saveEnabled;
    // The property change lets the saveMap action follow its enabledProperty.
    firePropertyChange("saveEnabled", oldValue, this.saveEnabled); //$NON-NLS-1$
  }

  /**
   * Checks if Save As button is enabled.
   *
   * @return true, if Save As button is enabled
   */
  public boolean isSaveAsEnabled() {
    return saveAsEnabled;
  }

  /**
   * Sets the save as enabled.
   *
   * @param saveEnabled true, if save as button has to be enabled
   */
  public void setSaveAsEnabled(boolean saveEnabled) {
    boolean oldValue = this.saveAsEnabled;
    this.saveAsEnabled = saveEnabled;
    firePropertyChange("saveAsEnabled", oldValue, this.saveAsEnabled); //$NON-NLS-1$
  }

  /**
   * Action to save persistence models to a file.
   *
   * @throws IOException Signals that an I/O exception has occurred.
   */
  @Action(enabledProperty = "saveEnabled")
  public void saveMap() throws IOException {
    // Save As sets settingsFile and calls back into this method, so the second pass takes the else
    // branch.
    if (settingsFile == null) {
      saveAsMap();
    } else {
      if (storeMap == null) {
        storeMap = new PersistModels();
      }
      // Cleared first so entries from an earlier save do not linger next to the current model
      // state.
      storeMap.clear();
      ModelUtilities.saveMap(storeMap);
      String flashSettingsFileName = settingsFile.getName();
      String flashSettingsFilePath = settingsFile.getPath();
      String flashSettingsExt = ".flash-settings"; //$NON-NLS-1$
      // The extension is appended only to the stored name and the displayed path. settingsFile
      // itself keeps the name the user gave.
      if (!flashSettingsFileName.endsWith(flashSettingsExt)) {
        flashSettingsFileName += flashSettingsExt;
        flashSettingsFilePath += flashSettingsExt;
      }
      // The name is resolved against the local storage directory, which loading and Save As set to
      // the file's parent.
      getContext().getLocalStorage().save(storeMap, flashSettingsFileName);
      getMainFrame().setTitle(Messages.getString("FlashGeneratorProgrammerApp.0") + flashSettingsFilePath); //$NON-NLS-1$
      LoggingModelUtils.logInfo(Messages.getString("FlashGeneratorProgrammerApp.29") + flashSettingsFilePath); //$NON-NLS-1$ 
      saveChanges = false;
    }

  }

  /**
   * Action to call "Save As" dialog and choose the file to save map.
   * <p>
   * The function sets current directory and file name, invokes "Save As" dialog and then saves
   * the map.
   * </p>
   */
  @Action(enabledProperty = "saveAsEnabled")
  public void saveAsMap() {
    IFileChooser fileChooser = new AbstractFileChooser(getMainFrame()) {

      @Override
      public Set<FileFilter> getFilters() {
        Set<FileFilter> filters = new LinkedHashSet<FileFilter>();
        filters.add(new FileFilter() {
          final String filenamePattern = ".flash-settings"; //$NON-NLS-1$ 
          @Override
          public boolean accept(File f) {
            if (f.isFile()) {
              return f.getName().toLowerCase().endsWith(filenamePattern); //$NON-NLS-1$ 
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
        return Messages.getString("FlashGeneratorProgrammerApp.39"); //$NON-NLS-1$
      }

      @Override
      public boolean getDirectoriesOnly() {
        return false;
      }

      @Override
      public String getCurrentDir() {
        String currentDir = prefNode
            .get("lastFlashSettingsLocation", System.getProperty("user.dir")); //$NON-NLS-1$ //$NON-NLS-2$
        return currentDir;
      }

      @Override
      public String getApproveButtonStr() {
        return Messages.getString("FlashGeneratorProgrammerApp.35"); //$NON-NLS-1$
      }

      @Override
      public void setApprovedFile(File selectedFile) {
        prefNode.put("lastFlashSettingsLocation", selectedFile.getAbsolutePath()); //$NON-NLS-1$
        File parentFile = selectedFile.getParentFile();
        // Must happen before saveMap, because local storage saves by bare name into its current
        // directory.
        if (parentFile != null && parentFile.isDirectory()) {
          // record parent directory as the local storage directory
          getContext().getLocalStorage().setDirectory(parentFile);
        }
        settingsFile = selectedFile;
        try {
          FlashGeneratorProgrammerApp.this.saveMap();
        } catch (IOException e) {
          LoggingModelUtils.logError(e);
        }
      }

      @Override
      public void handleErrorApproved() {
      }
    };
    fileChooser.showDialog(true);
  }

  /**
   * The Class BusyIndicator is used to prevent user from interacting with application when it is busy.
   */
  private static class BusyIndicator extends JComponent implements ActionListener {

    /**
     * Instantiates a new busy indicator.
     */
    BusyIndicator() {
      setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // An empty adapter still consumes mouse events, so clicks and moves never reach components
      // under the glass pane.
      MouseInputListener blockMouseEvents = new MouseInputAdapter() {
      };
      addMouseMotionListener(blockMouseEvents);
      addMouseListener(blockMouseEvents);
      /**
       * While the busy indicator is visible retain the focus until
       * the user cancels or the task completes.
       *
       */
      InputVerifier retainFocusWhileVisible = new InputVerifier() {
        // Returns false while visible, so focus cannot be moved away from the indicator during a
        // task.
        public boolean verify(JComponent c) {
          return !c.isVisible();
        }
      };
      setInputVerifier(retainFocusWhileVisible);
    }

    /**
     * Start.
     */
    void start() {
        setVisible(true);
        // Takes focus so key events go to the indicator rather than the frame's components.
        requestFocusInWindow();
    }

    /**
     * Stop.
     */
    void stop() {
      setVisible(false);
    }

    @Override
	public void actionPerformed(ActionEvent e) {
    }
  }

  /**
   * Sets the save changes.
   *
   * @param saveChanges the new save changes
   */
  public void setSaveChanges(boolean saveChanges) {
    this.saveChanges = saveChanges;
  }

  /**
   * Main.
   * @param args the arguments
   */
  public static void main(String[] args) {
      if (args != null) {
          List<String> argList = Arrays.asList(args);
          // With more than one argument, an error is logged and no file is loaded, but the
          // application still launches.
          if (argList.size() > 1) {
              LoggingModelUtils.logStatus(java.util.logging.Level.SEVERE,
                      Messages.getString("FlashGeneratorProgrammerApp.38"));
          }
          else if(argList.size() == 1){
              argFlashSettingsFile = argList.get(0);
          }
      }
      if(SwingUtilities.isEventDispatchThread()){

      }
      launch(FlashGeneratorProgrammerApp.class, args);
  }
}
