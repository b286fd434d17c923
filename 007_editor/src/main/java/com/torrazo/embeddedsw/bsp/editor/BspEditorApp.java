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
 * The main class for starting Qsys BSP Editor from the command line
 * Qsys BSP Editor is an EDS support class
 */
public class BspEditorApp extends AbstractBuildCommandLine
{
   /**
    * Keys looked up in CommandLineParser; the SEVERE message below prefixes them with "--".
    */
   protected static final String Settings = "settings";
   protected static final String LibrarianPath = "librarian-path";
   protected static final String LibrarianFactoryPath = "librarian-factory-path";
   protected static final String FontSize = "fontsize";

   protected String logFile;
   protected int fontSize = 11;

   private String bspSettingsPath;
   /**
    * processArgs overwrites both "$" defaults with the parsed values without checking them.
    */
   private String librarianSearchPath = "$";
   private String librarianFactorySearchPath = "$";

   private BspEditor bspEditor;

   private boolean quitApp;

   protected BspEditor.EditorMode editorMode = BspEditor.EditorMode.BSP;

   public BspEditorApp(String appName, String[] args, AltEnvironment altEnv)
   {
      super(appName, args, altEnv);
      // Sets the process-wide default locale before any further UI or message setup.
      Locale.setDefault(Locale.ENGLISH);

      try
      {
         // Look-and-feel failures are only logged; startup continues.
         UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
      }
      catch (ClassNotFoundException e)
      {
         LoggingModelUtils.logError(e);
      }
      catch (InstantiationException e)
      {
         LoggingModelUtils.logError(e);
      }
      catch (IllegalAccessException e)
      {
         LoggingModelUtils.logError(e);
      }
      catch (UnsupportedLookAndFeelException e)
      {
         LoggingModelUtils.logError(e);
      }

   }

   @Override
   public boolean processArgs() throws Exception
   {
      if (!super.processArgs())
      {
         return false;
      }
      // Raises logging to VERBOSE, but never lowers DEBUG.
      if (!LoggingModelUtils.getLoggingMode().equals(LoggingModelUtils.LoggingMode.DEBUG))
      {
         LoggingModelUtils.setLoggingMode(LoggingModelUtils.LoggingMode.VERBOSE);
      }
      CommandLineParser.validateCommandOptions(this);
      bspSettingsPath = CommandLineParser.getValue(Settings);

      // If there are spaces in the bsp settings path, there is a possibility
      // that the GUI of qbe may come up running "Generate BSP" on another
      // existing system.h file if the initial space of the real Settings
      // path has the same path as the existing system.h
      if (bspSettingsPath != null && (bspSettingsPath.indexOf(32) != -1))
      {
         LoggingModelUtils.logStatus(Level.SEVERE, EditorStrings.NO_SPACES, new Object[]
         {
            "--" + Settings + " " + bspSettingsPath
         });
      }

      // A missing settings file throws; main turns this into an error dialog and exit code 1.
      if (bspSettingsPath != null && !new File(bspSettingsPath).exists())
      {
         throw new RuntimeException("The specified BSP settings file : " + bspSettingsPath + " does not exist");
      }

      librarianSearchPath = CommandLineParser.getValue(LibrarianPath);
      librarianFactorySearchPath = CommandLineParser.getValue(LibrarianFactoryPath);

      if (CommandLineParser.getValue(FontSize) != null)
      {
         // A non-numeric fontsize throws NumberFormatException and is reported the same way.
         fontSize = Integer.parseInt(CommandLineParser.getValue(FontSize));
      }

      return true;
   }

   @Override
   public void validateOptions()
   {

   }

   public void execute() throws Exception
   {

      // set logging level to silent while
      // other classes are initialized so that
      // they don't send messages to the logging listener
      // which gets reset in the logging tool
      LoggingModelUtils.setLoggingMode(LoggingModelUtils.LoggingMode.SILENT);
      // On bad arguments execute returns early, and main then exits with 0.
      if (!processArgs())
      {
         // error in arguments
         quitApp = true;
         return;
      }
      SwingUtils.initializeLaf();
      SwingUtils.initializeFontsAndTooltips(fontSize);

      // need a proxy so that if the editor is closed,
      // it can be replaced with a new one by tools without the tools needing
      // to be reset
      EditorProxy<BspModelProxy> proxy = new EditorProxy<BspModelProxy>();
      List<IEditorTask> tasks = new ArrayList<IEditorTask>();

      BspModelProxy model = new BspModelProxy(null);
      model.setLibrarianPaths(librarianSearchPath, librarianFactorySearchPath);

      // Note currently tasks can't be run without the GUI because the
      // tasks themselves perform GUI updates
      bspEditor = new BspEditor(model, true, editorMode, EditorSessionPreferences.getInstance(getClass()));

      bspEditor.start();
      proxy.setEditor(bspEditor);

      // Only BSP mode builds the default librarian and opens a settings file; other modes start
      // with an empty model.
      if (editorMode == BspEditor.EditorMode.BSP)
      {
         CreateDefaultLibrarianTask initLibrarianTask = new CreateDefaultLibrarianTask(model);
         // Runs before the queued OpenBspTask, so the librarian exists when the settings file is
         // opened.
         bspEditor.runTask(initLibrarianTask);

         if (bspSettingsPath != null)
         {
            OpenBspTask task = new OpenBspTask(bspEditor, new File(bspSettingsPath));
            bspEditor.getPreferences().setProperty("bspDirectoryPath", bspSettingsPath);
            tasks.add(task);
         }
         else
         {
            // if exactly one settings file is found in the current directory,
            // it is opened as if it had been specified on the command line.
            String currentDirectory = System.getProperty("user.dir");
            List<String> suffixList = new LinkedList<String>();
            suffixList.add(BspEditorUtils.getSuffix(EditorStrings.BSP_FILE_SUFFIX.toString()));
            String suffixArray[] = suffixList.toArray(new String[suffixList.size()]);
            List<String> settingFileList = BspEditorUtils.getFilenamesWithSuffix(new File(currentDirectory),
                  suffixArray);
            // Zero or several matches open nothing.
            if (settingFileList.size() == 1)
            {
               OpenBspTask task = new OpenBspTask(bspEditor, new File(settingFileList.get(0)));
               bspEditor.getPreferences().setProperty("bspDirectoryPath", settingFileList.get(0));
               tasks.add(task);
            }
         }
      }

      for (IEditorTask task : tasks)
      {
         bspEditor.runTask(task);
      }

      if (quitApp)
      {
         System.exit(0);
      }

      // editor is run in GUI thread and allows user to interact with
      // but  this thread needs to wait for some change on GUI thread
      // before closing the process
      getBspEditor().waitForFinish();
      getBspEditor().getModel().shutdown();
   }

   /**
    * Entry point for launching the editor
    *
    * @param argv
    */
   public static void main(String[] argv)
   {

      // Custom log error handler that turns severe log records into
      // exceptions while the command is being created
      Handler errorHandler = new Handler()
      {
         @Override
         public void close() throws SecurityException
         {
         }

         @Override
         public void flush()
         {
         }

         @Override
         public void publish(LogRecord record)
         {
            // While the command is being built and validated, any SEVERE record becomes a
            // RuntimeException, handled by the catch below.
            if (record.getLevel().equals(Level.SEVERE))
            {
               throw new RuntimeException(record.getMessage());
            }
         }
      };

      final String cmdName = "nios2-bsp-editor";
      try
      {
         AbstractBuildCommandLine.setOverrideLogErrorHandler(errorHandler);
         BspEditorApp cmd = BspEditorFactory.newInstance(cmdName, argv);

         // Early command line validation. Must be done after
         // the command class is instantiated
         CommandLineParser.validateCommandOptions(cmd);
         // Both handlers are cleared before execute, so later SEVERE records no longer abort
         // startup.
         AbstractBuildCommandLine.setOverrideLogErrorHandler(null);
         cmd.setStatusErrorHandler(null);
         cmd.execute();

      }
      catch (final Exception e)
      {
         try
         {
            // The dialog runs on the event dispatch thread. System.exit(1) runs after the dialog
            // closes, so the process ends with 1 whether or not invokeAndWait itself fails.
            EventQueue.invokeAndWait(new Runnable()
            {

               @Override
               public void run()
               {
                  JOptionPane.showMessageDialog(null, e.getMessage(), "Error: nios2-bsp-editor",
                        JOptionPane.ERROR_MESSAGE);
                  System.exit(1);
               }
            });
         }
         catch (InterruptedException e1)
         {
            e1.printStackTrace();
            System.exit(1);
         }
         catch (InvocationTargetException e1)
         {
            e1.printStackTrace();
            System.exit(1);
         }
      }
      // Normal completion and an early argument failure both exit 0, which also ends the remaining
      // Swing threads.
      System.exit(0);

   }

   @Override
   public void printExamples()
   {

   }

   @Override
   public TafTclInterpreter getTafInterpreter()
   {
      // interpreter that provides the command line help
      return new CommandLineHelpTclInterpreter();
   }

   public BspEditor getBspEditor()
   {
      return bspEditor;
   }

}
