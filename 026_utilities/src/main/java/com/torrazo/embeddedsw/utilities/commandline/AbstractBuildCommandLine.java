/*
 * Adds --log, --silent, --verbose and --debug handling on top of the generic command line for
 * build-style commands. The constructor resets the logging mode and, unless a test handler is set,
 * installs a status handler that throws on SEVERE records. processArgs runs after the parent's
 * version, help and validation step; it checks for conflicting options, picks the logging mode and
 * status level, and points file logging at the --log value. executeCommand wraps execute, turning
 * any thrown error into SEVERE lines on stderr and a false return. The static test override is
 * shared by all instances and blocks later handler changes.
 */
package com.torrazo.embeddedsw.utilities.commandline;

import com.torrazo.embeddedsw.utilities.AltEnvironment;
import com.torrazo.embeddedsw.utilities.commandline.resources.Messages;
import com.torrazo.embeddedsw.utilities.log.model.IInfoModel;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils.LoggingMode;
import com.torrazo.embeddedsw.utilities.log.model.internal.InfoModel;

import java.io.File;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public abstract class AbstractBuildCommandLine extends AbstractCommandLine {

   /**
    * Option names without the leading "--", matched against the names CommandLineParser stores.
    */
   protected static final String Log = "log";
   protected static final String Verbose = "verbose";
   protected static final String Silent = "silent";
   protected static final String Debug = "debug";

   
   /**
    * Handler this instance registered with the status logger, kept so setStatusErrorHandler can
    * remove it before adding a replacement.
    */
   private Handler logErrorHandler;
   /**
    * Static, so once a test sets it, every later instance skips the default handler and
    * setStatusErrorHandler refuses changes.
    */
   private static Handler testOverridelogErrorHandler;
   /**
    * Value of --log, or null when the option is absent or has no value; set by processArgs.
    */
   protected String logFile;

   
   public AbstractBuildCommandLine(String commandName, 
         String[] args,
         AltEnvironment altEnv) {

      super(commandName, args, altEnv);

      // Initialize to default
      LoggingModelUtils.setLoggingMode(LoggingMode.DEFAULT);

      // With a test override in place the default throwing handler is not installed, so SEVERE
      // statuses reach the test handler instead.
      if (testOverridelogErrorHandler == null) {
           setStatusErrorHandler(createDefaultHandler());

      } 

   }
   



   protected boolean processArgs() throws Exception {
      // Version and help requests print and stop here, and the parent has already run option
      // validation before the checks below.
      if (!super.processArgs()) {
         return false;
      }
      
      // --log present but with no value: getValue returns null for an option that carried no
      // values.
      if (CommandLineParser.containsArgument(Log) &&
            (CommandLineParser.getValue(Log) == null)) {
         LoggingModelUtils.logStatus(Level.SEVERE, Messages.MISSING_ARGUMENT, "--" + Log);
      }

      logFile = CommandLineParser.getValue(Log);

      if (logFile != null ) {
         LoggingModelUtils.setFileLoggerLocation(new File(logFile), getName() + " version " + getVersion());
      }
      else {
         LoggingModelUtils.setFileLoggerLocation(null, null);
      }
      
      boolean silent = CommandLineParser.containsArgument(Silent);
      boolean verbose = CommandLineParser.containsArgument(Verbose);
      boolean debug = CommandLineParser.containsArgument(Debug);

      // File logging cannot be combined with any console verbosity flag.
      if ((silent || verbose || debug) && logFile != null) {
         LoggingModelUtils.logStatus(Level.SEVERE, 
               Messages.INVALID_OPTION, "the --silent, --verbose, --debug, and --log are mutually exclusive options");
      }
      
      if ((silent && verbose) ||
            (silent && debug) ||
            (verbose && debug)){
         LoggingModelUtils.logStatus(Level.SEVERE, 
               Messages.INVALID_OPTION, "the --silent, --verbose, and --debug are mutually exclusive options");         
      }
             
      if (CommandLineParser.containsArgument(Silent) && 
            CommandLineParser.containsArgument(Verbose)) {
         LoggingModelUtils.logStatus(Level.SEVERE, 
               Messages.INVALID_OPTION, "the --silent and --verbose cannot be specified together");
      }
      
      // Later calls override earlier ones, so if conflicting flags get past the checks above,
      // debug wins over verbose and verbose over silent, and --log then forces DEBUG below.
      if (CommandLineParser.containsArgument(Silent)) {
         LoggingModelUtils.setLoggingMode(LoggingMode.SILENT);    
      }  
    
      if (CommandLineParser.containsArgument(Verbose)) {
         LoggingModelUtils.setLoggingMode(LoggingMode.VERBOSE);    
      }  
      if (CommandLineParser.containsArgument(Debug)) {
         LoggingModelUtils.setLoggingMode(LoggingMode.DEBUG);    
      }
            
      if (logFile != null) {
         LoggingModelUtils.setLoggingMode(LoggingMode.DEBUG);
         LoggingModelUtils.setFileLoggerLocation(new File(logFile), getName());
      }
      
      // Screen handlers are added only after the logging mode has its final value.
      LoggingModelUtils.addScreenOutputHandlers();
           
      // set the status level to INFO
      IInfoModel infoModel = InfoModel.getInstance();
      // Status level follows the same order as the mode: INFO by default, OFF for silent, FINE for
      // verbose, FINER for debug or log; the last match wins.
      infoModel.setLevel(Level.INFO);
      
      if (CommandLineParser.containsArgument(Silent)) {
         // Turn off status
         infoModel.setLevel(Level.OFF);
      }
      if (CommandLineParser.containsArgument(Verbose)) {
         infoModel.setLevel(Level.FINE);
      }
      if (CommandLineParser.containsArgument(Debug)) {
         infoModel.setLevel(Level.FINER);
      }
      if (CommandLineParser.containsArgument(Log)) {
    	 // log mode displays debugging information
         infoModel.setLevel(Level.FINER);
      }  

      return true;
   }
   
   
   /**
    * Uses the same levels as processArgs but as an else-if chain, so the first flag found in the
    * order silent, verbose, debug, log decides; e.g. --silent --debug gives OFF here, whereas
    * processArgs would end at FINER.
    */
   protected void enableValidationVerbosity() {
      // Enable default status level and up
      LoggingModelUtils.enableStatus(Level.INFO);
      
      if (CommandLineParser.containsArgument(Silent)) {
         LoggingModelUtils.enableStatus(Level.OFF);

      }
      else if (CommandLineParser.containsArgument(Verbose)) {
         LoggingModelUtils.enableStatus(Level.FINE);
      }
      else if (CommandLineParser.containsArgument(Debug)){
         // debug mode displays debugging information
         LoggingModelUtils.enableStatus(Level.FINER);
      } else if (CommandLineParser.containsArgument(Log)) {
    	  // pass Log to Debug level for status because log writes to file
          LoggingModelUtils.enableStatus(Level.FINER);
      }   
   }
   
   /**
    * Returns true when execute completes and false after any Throwable; the error is reported on
    * stderr rather than rethrown, so callers pick the exit status from the return value.
    */
   public static boolean executeCommand(AbstractBuildCommandLine cmd) {
      
       Boolean error = false;
       
       try {
           cmd.execute();
       }
       catch (Throwable e) {
    	   System.err.println("SEVERE: " + e.getMessage());
           // Stack traces are printed only in DEBUG mode, where the cause's trace replaces the
           // exception's own when a cause exists, or for a NullPointerException in any mode.
           if (LoggingModelUtils.getLoggingMode().equals(LoggingMode.DEBUG)) {
               if (e.getCause() != null) {
                   e.getCause().printStackTrace();
               } else {
                   e.printStackTrace();
               }
           } else if (e instanceof NullPointerException) {
        	   // print stack trace to console on unexpected exception
               e.printStackTrace();
    	   }
           
           error = true;
           System.err.println("SEVERE: " + cmd.getName() + " failed.");
       }

       return !error;
   }

  
   
   /**
    * Create handler that throws a Runtime exception when a SEVERE message is logged
    * @return the handler
    */
   protected static Handler createDefaultHandler() {
      Handler handler = new Handler() {

         @Override
         public void close() throws SecurityException {        
         }

         @Override
         public void flush() {          
         }

         @Override
         public void publish(LogRecord record) {
            // Only SEVERE records throw; lower levels pass without effect, and the exception
            // carries the record's raw message without its parameters substituted.
            if (record == null) return;    
            if (record.getLevel().equals (Level.SEVERE)) {
               // Thrown out of publish to whatever code delivered the record, which stops that
               // logging call.
               throw new RuntimeException(record.getMessage());
            }
         }
         
      };

      return handler;
   }
  
   
   /**
    * Replaces this instance's status handler; passing null just removes the current one.
    */
   protected void setStatusErrorHandler(Handler handler) {
      if (testOverridelogErrorHandler != null) {
         System.err.println("WARNING: IN TESTING MODE. CANNOT ASSIGN STATUS HANDLER");
         return;
      }
      // The previous handler is removed first so this instance has at most one handler registered.
      LoggingModelUtils.removeStatusHandler(logErrorHandler);
      logErrorHandler = handler;
      if (logErrorHandler != null) {
         LoggingModelUtils.addStatusHandler(logErrorHandler);
      }
   }
   
   /**
    * Test hook: clears every status handler, then installs the given one; passing null removes the
    * override so later constructors install the default handler again.
    */
   public static void setOverrideLogErrorHandler(Handler handler) {
     LoggingModelUtils.removeAllStatusHandlers(false);
     testOverridelogErrorHandler = handler;
     if (testOverridelogErrorHandler != null) {
        LoggingModelUtils.addStatusHandler(testOverridelogErrorHandler);
     }
   }

}
