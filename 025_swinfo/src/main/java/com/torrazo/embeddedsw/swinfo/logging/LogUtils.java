/*
 * Static logging front end around one java.util.logging Logger, set up when the class loads. Most
 * log calls format their text and hand it to the logger. The logger's console handler sends only
 * warning and severe records to standard error, and an optional file handler receives what the
 * logger lets through. The same calls print INFO, FINE and FINER lines themselves to standard
 * output when the mode allows, then notify registered listeners. setLoggingMode maps the mode to
 * the logger level, and that level gates all three paths. Standard output can be swapped for a
 * discarding stream with disableStdout and restored to the stream captured by init.
 */
package com.torrazo.embeddedsw.swinfo.logging;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.sopcmodel.util.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Filter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * A set of utility methods used for logging.
 * 
 */
public class LogUtils
{
   /**
    * Mapped onto logger levels in setLoggingMode: SILENT to OFF, DEFAULT to INFO, VERBOSE to FINE,
    * DEBUG to FINER.
    */
   public static enum LoggingMode
   {
      SILENT, DEFAULT, VERBOSE, DEBUG
   }

   // By default, logging level is INFO
   private static LoggingMode loggingMode = LoggingMode.DEFAULT;

   private static Logger logger = null;
   /**
    * ConsoleHandler writes to standard error; the filter set in init passes every level except
    * INFO, FINE, FINER and FINEST.
    */
   public static ConsoleHandler consoleErrHandler = null;
   private static FileHandler fileHandler = null;
   /**
    * The stream that was System.out when init ran; disableStdout(false) restores it and
    * isStdOutDisabled compares against it.
    */
   private static PrintStream origStdout;

   /**
    * HashSet, so a listener is registered at most once (by equals and hashCode) and listeners are
    * notified in no fixed order.
    */
   private static Set<ILogListener> logListeners = new HashSet<ILogListener>();

   private static boolean bypassErrors = false;

   /**
    * Static initializers run in textual order, so the field initializers above, including logger =
    * null, run before init; with this block placed above them, those initializers would overwrite
    * what init set.
    */
   static
   {
      init();
   }

   public static void init()
   {
      // Logger.getLogger returns the same named logger while it is referenced, so calling init
      // again adds a further console handler to it.
      logger = Logger.getLogger("com.torrazo.embeddedsw");
      // Helps to avoid double printing.
      logger.setUseParentHandlers(false);
      consoleErrHandler = new ConsoleHandler();
      consoleErrHandler.setFormatter(new CustomFormatter());
      consoleErrHandler.setFilter(new Filter()
      {
         @Override public boolean isLoggable(LogRecord record)
         {
            // Example: a WARNING record passes and goes to standard error, while an INFO record is
            // rejected here and printed to standard output by logToConsole instead.
            if (record.getLevel() != Level.INFO
                  && record.getLevel() != Level.FINE
                  && record.getLevel() != Level.FINER
                  && record.getLevel() != Level.FINEST)
            {
               return true;
            }
            return false;
         }
      });
      logger.addHandler(consoleErrHandler);

      // If disableStdout(true) is in effect when init runs again, the discarding stream is
      // captured and later restored in place of the real one.
      origStdout = System.out;
      // Every init resets the level to INFO, whatever mode was set before.
      setLoggingMode(LoggingMode.DEFAULT);
   }

   /**
    * Disables or enables the standard output.
    * 
    * @param disable
    *           Pass <code>true</code> to disable the standard output. Pass
    *           <code>false</code> to enable it.
    * @see LogUtils#isStdOutDisabled()
    */
   public static void disableStdout(boolean disable)
   {
      if (!disable)
      {
         // enable
         System.setOut(origStdout);
         return;
      }
      // disable
      try
      {
         // Output is discarded into an in-memory buffer.
         PrintStream aPrintStream = new PrintStream(
                  new ByteArrayOutputStream());
         // Each disable installs a new buffer stream; repeated disables do not change what
         // disableStdout(false) restores.
         System.setOut(aPrintStream);

         // Standard error is left alone; the console handler writes to it.
      }
      catch (Throwable t)
      {
         System.err.println("Error overriding standard output to file.");
         t.printStackTrace(System.err);
      }
   }

   public static boolean isStdOutDisabled()
   {
      // PrintStream keeps Object's identity equals, so this is true whenever System.out is any
      // stream other than the one captured in init, including one set by other code.
      return !origStdout.equals(System.out);
   }

   private static void updateListeners(Level level, String description)
   {
      // Listeners get nothing before a level is set or while in SILENT mode (level OFF), including
      // warnings and errors.
      if (logger == null)
      {
         return;
      }
      if (logger.getLevel() == null)
      {
         return;
      }
      if (logger.getLevel().equals(Level.OFF))
      {
         return;
      }
      // handleLog must not add or remove listeners, because the set is iterated directly and
      // HashSet's iterator is fail-fast.
      for (ILogListener logListener : logListeners)
      {
         // Worked case: in DEFAULT mode the level is INFO (800), so FINE (500) fails 500 >= 800
         // and is dropped, while INFO passes 800 >= 800. FINER and any other level match no branch
         // and are not forwarded.
         if (level == Level.FINE
               && Level.FINE.intValue() >= logger.getLevel().intValue())
         {
            logListener.handleLog(level, description);
         }
         else if (level == Level.INFO
               && Level.INFO.intValue() >= logger.getLevel().intValue())
         {
            logListener.handleLog(level, description);
         }
         else if (level == Level.WARNING || level == Level.SEVERE)
         {
            // Warnings and errors always reach listeners.
            logListener.handleLog(level, description);
         }
      }
   }

   private static void log(Level level, Enum description,
         Object... descriptionSubs)
   {
      // MessageFormat replaces {n} with descriptionSubs[n] and treats a single quote as a quoting
      // character, so enum text needs two quotes to show one.
      String descriptionString = description.toString();
      descriptionString = MessageFormat
            .format(descriptionString, descriptionSubs);

      // Order: logger handlers (standard error, file) first, then the standard output line, then
      // listeners.
      logger.log(level, descriptionString);
      logToConsole(level, descriptionString);
      updateListeners(level, descriptionString);
   }

   public static void log(Throwable throwable)
   {
      String message = null;
      // Prefers the cause's text, e.g. a wrapper whose cause has message "disk full" is logged as
      // the wrapper's simple name followed by ": disk full". With no cause it falls back to this
      // throwable's own message, then its toString.
      if (throwable.getCause() != null)
      {
         if (throwable.getCause().getMessage() != null)
         {
            message = throwable.getCause().getMessage();
         }
         else
         {
            message = throwable.getCause().toString();
         }
      }

      if (message == null)
      {
         if (throwable.getMessage() != null)
         {
            message = throwable.getMessage();
         }
         else
         {
            message = throwable.toString();
         }
      }

      // If logging level is debug or lower, then print the exception
      // stack trace along with the log or else just print the message.
      if (Level.FINER.intValue() >= logger.getLevel().intValue())
      {
         // Only DEBUG mode (level FINER, 400) satisfies the check above, so only then is the
         // throwable attached and its stack trace printed by the handlers. No standard output line
         // is needed, since SEVERE goes to standard error through the console handler.
         logger.log(Level.SEVERE, throwable.getClass().getSimpleName() + ": "
               + message, throwable);
      }
      else
      {
         logger.log(Level.SEVERE, throwable.getClass().getSimpleName() + ": "
               + message);
      }

      // Log into any listeners
      updateListeners(Level.SEVERE, throwable.getClass().getSimpleName() + ": "
            + message);
   }

   private static void log(Level level, String sDescription)
   {
      logger.log(level, sDescription);
      // Pushes out anything the console handler wrote to standard error before the standard output
      // line is printed.
      consoleErrHandler.flush();
      logToConsole(level, sDescription);
      updateListeners(level, sDescription);
   }

   private static void logToConsole(Level level, String sDescription)
   {
      if (logger == null)
      {
         return;
      }
      if (logger.getLevel() == null)
      {
         return;
      }
      // WARNING and SEVERE are not printed here. In VERBOSE mode (level FINE, 500), a FINER record
      // fails 400 >= 500, while FINE and INFO print with the VERBOSE: and INFO: prefixes; in
      // SILENT mode (OFF), nothing prints.
      if (level == Level.FINER
            && Level.FINER.intValue() >= logger.getLevel().intValue())
      {
         System.out.println("DEBUG: " + sDescription);
      }
      else if (level == Level.FINE
            && Level.FINE.intValue() >= logger.getLevel().intValue())
      {
         System.out.println("VERBOSE: " + sDescription);
      }
      else if (level == Level.INFO
            && Level.INFO.intValue() >= logger.getLevel().intValue())
      {
         System.out.println("INFO: " + sDescription);
      }
   }

   public static void logInfo(Enum description, Object... descriptionSubs)
   {
      log(Level.INFO, description, descriptionSubs);
   }

   public static void logTodo(Enum description, Object... descriptionSubs)
   {
      String descriptionString = description.toString();
      descriptionString = MessageFormat
            .format(descriptionString, descriptionSubs);
      // The prefix is added after formatting, so MessageFormat does not parse it; the result goes
      // through the string path at INFO.
      descriptionString = " To Do: " + descriptionString;
      log(Level.INFO, descriptionString);
   }

   public static void logVerbose(Enum description, Object... descriptionSubs)
   {
      log(Level.FINE, description, descriptionSubs);
   }

   public static void logDebug(Enum description, Object... descriptionSubs)
   {
      log(Level.FINER, description, descriptionSubs);
   }

   /**
    * Same route as log(Level, String) at FINER, but the text skips MessageFormat, so braces and
    * quotes stay literal.
    */
   public static void logDebug(String message)
   {
      logger.log(Level.FINER, message);
      consoleErrHandler.flush();
      logToConsole(Level.FINER, message);
      updateListeners(Level.FINER, message);
   }

   public static void logProgress(Enum message, Object... descriptionSubs)
   {
      // Progress text goes straight to System.out without a newline, bypassing the logger, the
      // file and the logging mode. Listeners get only the fixed word Progress at INFO, which
      // reaches them unless the mode is SILENT.
      logToStdOut(message, descriptionSubs);
      updateListeners(Level.INFO, "Progress");
   }

   public static void logWarning(Enum description, Object... descriptionSubs)
   {
      log(Level.WARNING, description, descriptionSubs);
   }

   public static void logToStdOut(Enum description, Object... descriptionSubs)
   {
      String descriptionString = description.toString();
      descriptionString = MessageFormat
            .format(descriptionString, descriptionSubs);

      // Uses whatever System.out currently is, so disableStdout(true) hides this output, while the
      // logging mode has no effect on it.
      System.out.print(descriptionString);
   }

   public static void logError(Enum description, Object... descriptionSubs)
   {
      log(Level.SEVERE, description, descriptionSubs);
   }

   public static void setFileLoggerLocation(File logFile, String commandLine)
         throws SecurityException, IOException
   {
      // A null file closes the current file handler and detaches it from the logger, ending file
      // output.
      if (logFile == null)
      {
         if (fileHandler != null)
         {
            fileHandler.flush();
            fileHandler.close();
            logger.removeHandler(fileHandler);
         }
         return;
      }

      if (!logFile.exists() && logFile.getParentFile() != null)
      {
      }

      // The header text is built before the old handler is closed and the new one opened.
      StringBuffer dateText = getDate();
      String dateLog = null;
      dateLog = "Log '" + logFile.getAbsolutePath() + "' created on "
            + dateText;

      // Closing and detaching the previous handler first keeps records from going to two files.
      if (fileHandler != null)
      {
         fileHandler.flush();
         fileHandler.close();
         logger.removeHandler(fileHandler);
      }

      // The path is used as a FileHandler pattern, so sequences such as %t, %h or %g in it are
      // expanded rather than written literally.
      fileHandler = new FileHandler(logFile.getPath());
      fileHandler.setFormatter(new CustomFormatter());
      logger.addHandler(fileHandler);

      // Both lines go through the logger. The header is written only when the level allows INFO
      // (any mode but SILENT), and the CREATED_FILE line only in DEBUG mode. Both also take the
      // usual standard output and listener paths.
      log(Level.INFO, dateLog);
      logDebug(LogMessages.CREATED_FILE, logFile.getAbsolutePath());

      // Publishing directly to the file handler skips the logger's level check, the console and
      // the listeners. The command line therefore lands in the file in every logging mode, subject
      // only to the handler's own level.
      LogRecord record = new LogRecord(Level.INFO, commandLine);
      fileHandler.publish(record);
   }

   public static void setLoggingMode(LoggingMode mode)
   {
      // The mode is stored separately from the logger level; getLoggingMode reports this stored
      // value.
      loggingMode = mode;
      switch (mode)
      {
         case DEBUG:
         {
            // The level is set before logging so that the FINER record passes. It prints "DEBUG:
            // DEBUG Logging On" to standard output and, being FINER, reaches no listener.
            logger.setLevel(Level.FINER);
            logDebug("DEBUG Logging On");
         }
            break;
         case VERBOSE:
            logger.setLevel(Level.FINE);
            break;
         case DEFAULT:
            logger.setLevel(Level.INFO);
            break;
         case SILENT:
            logger.setLevel(Level.OFF);
            break;
      }
   }

   public static LoggingMode getLoggingMode()
   {
      return loggingMode;
   }

   public static StringBuffer getDate()
   {
      Date dat = new Date();
      // Formats the current time as date then time in MessageFormat's default date and time styles
      // for the default locale, appended into a new StringBuffer.
      String format = "{0,date} {0,time}";
      Object[] args = new Object[1];
      args[0] = dat;
      StringBuffer dateText = new StringBuffer();
      MessageFormat formatter = new MessageFormat(format);
      formatter.format(args, dateText, null);
      return dateText;
   }

   public static void log(IMessage message)
   {
      String messageStr = Message.messageToString(message);
      if (message.getLevel().equals(EMessageLevel.Error))
      {
         log(Level.SEVERE, messageStr);
      }
      else if (message.getLevel().equals(EMessageLevel.ToDoError))
      {
         log(Level.INFO, messageStr);
      }
      else if (message.getLevel().equals(EMessageLevel.Progress))
      {
         log(Level.INFO, messageStr);
      }
      else
      {
         // All other messages are only logged at debug level.
         if (Level.FINER.intValue() >= logger.getLevel().intValue())
         {
            // Every branch below logs at FINER. Example: a Warning message in DEFAULT mode fails
            // 400 >= 800 and is dropped entirely. In DEBUG mode it prints with the DEBUG: prefix
            // and goes to the file, but reaches no listener.
            if (message.getLevel().equals(EMessageLevel.Warning))
            {
               log(Level.FINER, messageStr);
            }
            else if (message.getLevel().equals(EMessageLevel.Debug))
            {
               log(Level.FINER, messageStr);
            }
            else if (message.getLevel().equals(EMessageLevel.Info))
            {
               log(Level.FINER, messageStr);
            }
            else
            {
               log(Level.FINER, messageStr);
            }
         }
      }
   }

   /**
    * Adds a log listener which will be notified of all logged messages.
    * 
    * @param listener
    *           An instance of ILogListener
    */
   public static void addLogListener(ILogListener listener)
   {
      // Only FINE, INFO, WARNING and SEVERE records that pass the checks in updateListeners reach
      // the listener; FINER records do not.
      logListeners.add(listener);
   }

   public static void setBypassErrors(boolean bypass)
   {
      bypassErrors = bypass;
   }

   /**
    * Removes a log listener if added with addLogListener. If not already added,
    * does nothing.
    * 
    * @param listener
    */
   public static void removeLogListener(ILogListener listener)
   {
      logListeners.remove(listener);
   }
}
