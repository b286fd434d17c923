/*
 * Command-line entry point that parses options, builds a BspEditor and runs it until the editor
 * finishes. main installs a handler that turns SEVERE log records into exceptions while the
 * application is built and its options validated, then removes it and calls execute. execute
 * parses arguments, sets up look and feel and fonts, and creates the model and editor. In BSP or
 * GENERIC_BSP mode it also queues the default librarian task and, optionally, a task that opens a
 * settings file. Any exception reaching main is shown in an error dialog before the process exits
 * with status 1.
 */
package com.torrazo.embeddedsw.bsp.editor;

import com.torrazo.embeddedsw.bsp.editor.resources.EditorStrings;
import com.torrazo.embeddedsw.bsp.editor.tools.file.OpenBspTask;
import com.torrazo.embeddedsw.bsp.editor.util.BspEditorUtils;
import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.commandline.AbstractBuildCommandLine;
import com.torrazo.embeddedsw.utilities.commandline.CommandLineParser;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.embeddedsw.utilities.ui.SwingUtils;
import com.torrazo.tcl.interpreter.TafTclInterpreter;
import com.torrazo.ui.app.IEditorTask;
import com.torrazo.ui.app.base.EditorProxy;

import java.awt.EventQueue;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * BSP editor application.
 */
public class BspEditorApp extends AbstractBuildCommandLine
{
   protected static final String Settings = "settings";
   protected static final String LibrarianPath = "librarian-path";
   protected static final String LibrarianFactoryPath = "librarian-factory-path";
   protected static final String FontSize = "fontsize";

   protected String logFile;
   protected int fontSize = 11;

   private String bspSettingsPath;
   /**
    * Replaced in processArgs by whatever CommandLineParser returns for the librarian options.
    */
   private String librarianSearchPath = "$";
   private String librarianFactorySearchPath = "$";
   private BspEditor bspEditor;
   private boolean quitApp;

   /**
    * Passed to the editor by execute, and decides whether the librarian and settings tasks run.
    */
   protected BspEditor.EditorMode editorMode = BspEditor.EditorMode.BSP;

   public BspEditorApp(final String commandName,
                       final String[] args,
                       final AltEnvironment altEnv)
   {
      super(commandName, args, altEnv);

      // set locale to English
      Locale.setDefault(Locale.ENGLISH);

      // A failure to set the cross-platform look and feel is logged, and construction continues.
      try {
         UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
      } catch (ClassNotFoundException e) {
         LoggingModelUtils.logError(e);
      } catch (InstantiationException e) {
         LoggingModelUtils.logError(e);
      } catch (IllegalAccessException e) {
         LoggingModelUtils.logError(e);
      } catch (UnsupportedLookAndFeelException e) {
         LoggingModelUtils.logError(e);
      }
   }

   public void printExamples()
   {
   }

   public void validateOptions()
   {
   }

   @Override
   public boolean processArgs() throws Exception
   {
      // Base parsing runs first; a false result returns here before any option below is read.
      if (!super.processArgs()) {
         return false;
      }

      // Lifts the SILENT mode set by execute to VERBOSE unless DEBUG was already chosen.
      if (!LoggingModelUtils.getLoggingMode().equals(LoggingModelUtils.LoggingMode.DEBUG)) {
         LoggingModelUtils.setLoggingMode(LoggingModelUtils.LoggingMode.VERBOSE);
      }

      CommandLineParser.validateCommandOptions(this);

      bspSettingsPath = CommandLineParser.getValue(Settings);
      // A space in the path only logs a SEVERE status and parsing continues; a path that does not
      // exist throws, and main reports it in a dialog.
      if (bspSettingsPath != null && bspSettingsPath.indexOf(' ') != -1) {
         LoggingModelUtils.logStatus(Level.SEVERE, EditorStrings.NO_SPACES, new Object[]{"--settings " + bspSettingsPath});
      }
      if (bspSettingsPath != null && !(new File(bspSettingsPath)).exists()) {
         throw new RuntimeException("The specified BSP settings file : " + bspSettingsPath + " does not exist");
      }
      librarianSearchPath = CommandLineParser.getValue(LibrarianPath);
      librarianFactorySearchPath = CommandLineParser.getValue(LibrarianFactoryPath);
      if (CommandLineParser.getValue(FontSize) != null) {
         // A non-numeric value makes parseInt throw NumberFormatException, which also reaches
         // main's dialog.
         fontSize = Integer.parseInt(CommandLineParser.getValue(FontSize));
      }

      return true;
   }

   public void execute() throws Exception
   {
      // SILENT is set before parsing, so output during base parsing stays quiet until processArgs
      // lifts it.
      LoggingModelUtils.setLoggingMode(LoggingModelUtils.LoggingMode.SILENT);
      // On false, quitApp is set and the method returns, after which main exits with status 0.
      if (!processArgs()) {
         quitApp = true;
         return;
      }

      SwingUtils.initializeLaf();
      SwingUtils.initializeFontsAndTooltips(fontSize);
      EditorProxy<BspModelProxy> proxy = new EditorProxy<BspModelProxy>();
      List<IEditorTask> tasks = new ArrayList<IEditorTask>();
      BspModelProxy model = new BspModelProxy(null);
      model.setLibrarianPaths(librarianSearchPath, librarianFactorySearchPath);
      // The splash is always hidden here, and preferences are keyed by this class.
      bspEditor = new BspEditor(model, true, editorMode, EditorSessionPreferences.getInstance(this.getClass()));
      bspEditor.start();
      proxy.setEditor(bspEditor);
      if (BspEditor.EditorMode.BSP.equals(editorMode) || BspEditor.EditorMode.GENERIC_BSP.equals(editorMode)) {

         // Runs before any queued OpenBspTask, because the task list is only run after this call.
         CreateDefaultLibrarianTask initLibrarianTask = new CreateDefaultLibrarianTask(bspEditor, model);
         bspEditor.runTask(initLibrarianTask);
         if (bspSettingsPath != null) {
            OpenBspTask task = new OpenBspTask(bspEditor, new File(bspSettingsPath));
            bspEditor.getPreferences().setProperty("bspDirectoryPath", bspSettingsPath);
            tasks.add(task);
         } else {
            // Without --settings, the working directory is scanned for BSP settings files. Exactly
            // one match is opened; zero or several leave the BSP and SOPC directory preferences at
            // the working directory.
            String currentDirectory = System.getProperty("user.dir");
            List<String> suffixList = new LinkedList<String>();
            suffixList.add(BspEditorUtils.getSuffix(EditorStrings.BSP_FILE_SUFFIX.toString()));
            String[] suffixArray = suffixList.toArray(new String[suffixList.size()]);
            List<String> settingFileList = BspEditorUtils.getFilenamesWithSuffix(new File(currentDirectory), suffixArray);
            // If exactly one BSP settings file is found, open it
            if (settingFileList.size() == 1) {
               OpenBspTask task = new OpenBspTask(bspEditor, new File(settingFileList.get(0)));
               bspEditor.getPreferences().setProperty("bspDirectoryPath", settingFileList.get(0));
               tasks.add(task);
            } else {
               bspEditor.getPreferences().setProperty("bspDirectoryPath", currentDirectory);
               bspEditor.getPreferences().setProperty("sopcDirectoryPath", currentDirectory);
            }
         }
      }

      for (IEditorTask task : tasks) {
         bspEditor.runTask(task);
      }

      if (quitApp) {
         System.exit(0);
      }
      // Blocks until the editor finishes, then shuts the model down.
      getBspEditor().waitForFinish();
      ((BspModelProxy) getBspEditor().getModel()).shutdown();
   }

   public static void main(String[] argv)
   {
      // Active only between setOverrideLogErrorHandler(handler) and the reset to null. SEVERE
      // records during construction and validation therefore abort startup, while those logged
      // during execute are not thrown by this handler.
      Handler handler = new Handler()
      {
         @Override
         public void publish(final LogRecord record)
         {
            if (record.getLevel().equals(Level.SEVERE)) {
               // Turn severe log records into an exception
               throw new RuntimeException(record.getMessage());
            }
         }

         @Override
         public void flush()
         {
         }

         @Override
         public void close() throws SecurityException
         {
         }
      };
      String cmdName = "nios2-bsp-editor";
      try {
         AbstractBuildCommandLine.setOverrideLogErrorHandler(handler);
         BspEditorApp cmd = BspEditorFactory.newInstance(cmdName, argv);
         CommandLineParser.validateCommandOptions(cmd);
         AbstractBuildCommandLine.setOverrideLogErrorHandler(null);
         cmd.setStatusErrorHandler(null);
         cmd.execute();
      } catch (final Exception e) {
         // The modal dialog is shown on the event thread, and exit(1) runs there once it is
         // dismissed.
         try {
            EventQueue.invokeAndWait(new Runnable()
            {
               public void run()
               {
                  JOptionPane.showMessageDialog(null, e.getMessage(), "Error: " + cmdName, JOptionPane.ERROR_MESSAGE);
                  System.exit(1);
               }
            });
         } catch (InterruptedException e1) {
            e1.printStackTrace();
            System.exit(1);
         } catch (InvocationTargetException e1) {
            e1.printStackTrace();
            System.exit(1);
         }
      }
      // Reached after execute returns normally.
      System.exit(0);
   }

   public TafTclInterpreter getTafInterpreter()
   {
      // Each call makes a new interpreter, but all of them share one help document loaded once for
      // the class.
      return new CommandLineHelpTclInterpreter();
   }

   /*
    * Get the editor application instance.
    */
   public BspEditor getBspEditor()
   {
      return bspEditor;
   }
}
