package com.torrazo.utilities;

/**
 * A base class for handling message output to console and optionally to file. Functionality includes:
 * <ul>
 * <li>Support for printf formatting</li>
 * <li>Optional message level printing (all output filterable by level)</li>
 * <li>Optional automatic line breaking</li>
 * <li>Optional prepended time and date stamp to every message line (on by default)</li>
 * <li>Optional prepended name label in brackets (e.g. "[testbench]") to every message line</li>
 * <li>Optional prepended identifier of function/method that invoked the message (e.g. "work.testbench:1760 (3)")</li>
 * <li>Optional argument to dprint() for looking up earlier in the stack for the caller's name</li>
 * </ul>
 */
public class AltConsole {
   public AltConsole() {
      this("");
   }

   public AltConsole(String streamName) {
      this.streamName = streamName;
   }

   // Stream label, message level thresholds, line widths and logfile
   private String streamName        = "";
   private int    stdOutMessageLevel = 1;
   private int    fileMessageLevel   = 4;
   private int    stdOutLineWidth    = 180;
   private int    fileLineWidth      = 120;
   private String logfilePath        = null;

   @Deprecated
   public static String dateTime() {
      return AltString.dateTime();
   }

   public static long seizeMoment() {
      // Epoch milliseconds, meant to be passed later to getDuration.
      long result = System.currentTimeMillis();
      return result;
   }

   /**
    * Get a compact String representation of the time elapsed since startTime.
    * Benefit is to enable compact formatting of times, especially not showing minutes,
    * seconds, or tenths of seconds if not significant.
    */
   public static String getDuration(long startTime) {
      long now = System.currentTimeMillis();
      String result = getDuration(startTime, now);
      return result;
   }

   /**
    * Subtract two long time values and get a compact String representation of the duration.
    * Benefit is to enable compact formatting of times, especially not showing minutes,
    * seconds, or tenths of seconds if not significant.
    */
   public static String getDuration(long startTime, long endTime) {
      long duration = endTime - startTime;
      // Reduce to tenths of second resolution, rounding to nearest
      duration = (duration + 50) / 100;
      long tenthsOfSeconds = duration % 10;
      duration = duration / 10;
      long wholeSeconds = duration % 60;
      duration = duration / 60;
      long minutes = duration % 60;
      duration = duration / 60;
      long hours = duration;
      String result;
      // From one hour up, seconds and tenths are dropped.
      if (hours >= 1) {
         result = hours + "h" + minutes + "m"; // e.g. "1h23m"
      } else {
         if (minutes >= 10) {
            // Drop tenths of second -- unimportant
            result = minutes + "m" + wholeSeconds + "s"; // e.g. "17m29s"
         } else {
            if (minutes >= 1) {
               result = minutes + "m" + wholeSeconds + "." + tenthsOfSeconds + "s"; // e.g. "1m5.6s"
            } else {
               result = wholeSeconds + "." + tenthsOfSeconds + "s";                 // e.g. "18.2s"
            }
         }
      }
      return result;
   }

   /**
    * Return the name of the method or function that called whoami()
    */
   public static String whoami() {
      String callerName = "";
      int traceOffset = 0;
      try { throw new Exception("harmless"); }
      catch (Exception e) {
         StackTraceElement[] trace = e.getStackTrace();
         // trace[0] is whoami itself, so index 1 is its caller.
         callerName = prettifyTraceElement(trace[1 + traceOffset]);
      }
      return callerName;
   }

   /**
    * Convert a stack trace element into a short caller name with line number.
    */
   private static String prettifyTraceElement(StackTraceElement e) {
      String traceString = e.toString();
      // Take just the function/method name and file:line (drop the middle)
      // For example, turn "work.AltTest.test(AltTest.java:1789)" into "work.AltTest.test:1789"
      String[] traceParts = traceString.split("[\\()]");
      String[] fileAndLine = traceParts[1].split(":"); // fileAndLine[0] is file name
      String callerName = traceParts[0];
      if (fileAndLine.length >= 2) {
         callerName = callerName + ":" + fileAndLine[1]; // e.g. "work.AltTest.test:1789"
      }
      // Limit name to just the last 2 parts, e.g. "AltTest.test:1789" after above call
      int mostDots = 1;
      // Drops leading characters one at a time until one dot is left, so only the class's simple
      // name and the method remain.
      while (countDots(callerName) > mostDots) {
         callerName = callerName.substring(1);
      }
      return callerName;
   }

   /**
    * Return the number of dots in a String
    */
   private static int countDots(String s) {
      // Replace characters that are not dots with nothing, then return the remaining length
      s = s.replaceAll("[^.]", "");
      int dotCount = s.length();
      return dotCount;
   }

   /**
    * Return a String of lines with line breaks inserted so no line exceeds lineWidth in length
    */
   private static String wrapLines(String message, int lineWidth) {
      String result = "";
      String breakIndent = "\t   - ";
      // The floor of 9 (6-character indent plus 3) means each continuation line consumes at least
      // 3 characters of the original, so the loop always ends. The tab counts as one character
      // here.
      lineWidth = Math.max(lineWidth, (breakIndent.length() + 3));
      while (message.length() > 0) {
         if (message.length() > lineWidth) {
            result = result + message.substring(0, lineWidth);
            message = breakIndent + message.substring(lineWidth);
         } else {
            result = result + message;
            message = "";
         }
         // Every piece, the last included, ends with a newline, and an empty message returns ""
         // with no newline.
         result = result + "\n";
      }
      return result;
   }

   /**
    * Prepend time and date, stream name, and caller method/function name with messageLevel to a message String
    *
    * @param stackOffsetLevel The index in the current stack trace of the caller whose name is added.
    * A value of 0 or less adds no caller name.
    */
   private String ornamentLine(String message, int stackOffsetLevel, boolean showDate, int messageLevel) {
      String result = "";
      // Start with time and date
      if (showDate) {
         String dt = dateTime();
         result = result + dt + " ";
      }
      if ((streamName != null) && (streamName.length() > 0)) {
         result = result + "[" + streamName + "] ";
      }
      // Add caller name
      String callerName = "";
      if (stackOffsetLevel > 0) {
         // Build exception and examine back though stack trace to find caller
         try { throw new Exception("harmless"); }
         catch (Exception e) {
            StackTraceElement[] trace = e.getStackTrace();
            // Index 0 is this method, 1 formatAndPrintLines, 2 the public entry point, so 3 is the
            // code that called dprint. Each extra wrapper adds one, and an offset past the bottom
            // of the stack throws ArrayIndexOutOfBoundsException.
            StackTraceElement callerElement = trace[stackOffsetLevel];
            callerName = prettifyTraceElement(callerElement);
            // The message level is shown only together with a caller name.
            result = result + callerName + " (" + messageLevel + ") ";
         }
      }
      result = result + message;
      return result;
   }

   /**
    * Send one or more newline-delimited lines to Standard Out and optionally to logfile,
    * inserting line breaks every stdOutLineWidth (or fileLineWidth) characters.
    */
   private void formatAndPrintLines(int messageLevel, String s, int stackOffsetLevel, boolean showDate) {
      if (s == null) s = "";
      // Break message into lines
      String[] lines = s.split("\\n");
      for (int i = 0; i < lines.length; i++) {
         String line = lines[i];
         // Each line is ornamented separately, so every line gets its own time stamp and caller
         // name.
         line = ornamentLine(line, stackOffsetLevel, showDate, messageLevel);
         // Print line to standard out if debug level is at or below requested level
         if (messageLevel <= stdOutMessageLevel) {
            String wrappedLine = wrapLines(line, stdOutLineWidth);
            System.out.print(wrappedLine);
         }
         // Print line to file if requested and debug level is at or below requested level
         if (messageLevel <= fileMessageLevel) {
            if (logfilePath != null) {
               String wrappedLine = wrapLines(line, fileLineWidth);
               // The file is appended once per ornamented line, with its own wrap width.
               AltFile.appendFile(logfilePath, wrappedLine);
            }
         }
      }
   }

   /**
    * Send one or more newline-delimited and formatted lines to Standard Out and optionally to logfile.
    * Format may be printf-style with supplied printfArgs.
    * Line breaks are inserted every stdOutLineWidth (or fileLineWidth) characters.
    */
   private void formatAndPrintLinesF(int messageLevel, String s, int stackOffsetLevel, boolean showDate,
                                     Object... printfArgs) {
      if (s == null) s = "";
      // A format that does not match printfArgs throws from String.format before anything is
      // printed.
      s = String.format(s, printfArgs);
      formatAndPrintLines(messageLevel, s, stackOffsetLevel, showDate);
   }

   /**
    * The single shared AltConsole instance
    */
   private static AltConsole ston = null;

   /**
    * Return the shared AltConsole instance, creating it if necessary
    */
   private static AltConsole getSton() {
      // Created on first use with an empty stream name and the field defaults.
      if (ston == null) {
         ston = new AltConsole();
      }
      return ston;
   }

   /**
    * Say something to Standard Out and into the currently-defined logfile, then throw an Error.
    */
   public static void die(String message) {
      getSton().formatAndPrintLines(1, message, 3, true);
      // Error rather than Exception, so a plain catch (Exception) does not stop it. The message is
      // logged at level 1 first.
      throw new Error(message);
   }

   /**
    * Print the stack trace of t, then report its message as in die(String).
    */
   public static void die(Throwable t) {
      t.printStackTrace();
      // getMessage may be null. formatAndPrintLines then prints an empty line, and the Error has a
      // null message.
      die(t.getMessage());
   }

   /**
    * Debug print with messageLevel, respecting stdOutMessageLevel setting for screen output and fileMessageLevel
    * for file output. Prepend time and date stamp.
    */
   public static void dprint(int messageLevel, String message) {
      if (wouldntPrint(messageLevel)) return;
      getSton().formatAndPrintLines(messageLevel, message, 3, true);
   }

   /**
    * printf style debug print with messageLevel, respecting stdOutMessageLevel setting for screen output and
    * fileMessageLevel for file output. Prepend time and date stamp.
    */
   public static void dprintf(int messageLevel, String message, Object... printfArgs) {
      if (wouldntPrint(messageLevel)) return;
      // One deeper than dprint, since formatAndPrintLinesF adds a frame
      getSton().formatAndPrintLinesF(messageLevel, message, 4, true, printfArgs);
   }

   /**
    * printf style print at message level 1, respecting stdOutMessageLevel setting for screen
    * output and fileMessageLevel for file output. Prepend time and date stamp.
    */
   public static void dprintf(String message, Object... printfArgs) {
      if (wouldntPrint(1)) return;
      getSton().formatAndPrintLinesF(1, message, 4, true, printfArgs);
   }

   /**
    * Debug print with messageLevel, respecting stdOutMessageLevel setting for screen output and fileMessageLevel
    * for file output. Prepend time and date stamp.
    * If stackLookback=0, get the name of the function or method that called the caller of this. Setting the
    * value higher will go further back in the stack.  The idea is to enable capture of the name of the code of
    * concern at run time.
    */
   public static void dprint(int stackLookback, int messageLevel, String message) {
      if (wouldntPrint(messageLevel)) return;
      // Frames are ornamentLine, formatAndPrintLines, this dprint, its caller, then the caller's
      // caller at 4, so stackLookback 0 names the caller of the code that called dprint.
      getSton().formatAndPrintLines(messageLevel, message, 4 + stackLookback, true);
   }

   /**
    * Return true if a message at messageLevel would go neither to standard out nor to the logfile.
    */
   private static boolean wouldntPrint(int messageLevel) {
      AltConsole gc = getSton();
      // Skips only when neither destination would take the message. A file threshold does not
      // count while no logfile is set. This runs before formatting, so filtered dprintf calls
      // never evaluate the format.
      boolean result = ((gc.stdOutMessageLevel < messageLevel)
                        && ((gc.fileMessageLevel < messageLevel) || (gc.logfilePath == null)));
      return result;
   }

   /**
    * Debug println statement, prepends a time and date stamp.
    */
   public static void dprint(String message) {
      if (wouldntPrint(1)) return;
      getSton().formatAndPrintLines(1, message, 3, true);
   }

   /**
    * Debug println statement, prepends a time and date stamp.
    */
   public static void lprint(int messageLevel, String message) {
      // A negative offset skips the stack lookup entirely, so no caller name or level is added.
      getSton().formatAndPrintLines(messageLevel, message, -1, true);
   }

   /**
    * Debug println statement, prepends a time and date stamp.
    */
   public static void lprint(String message) {
      getSton().formatAndPrintLines(1, message, -1, true);
   }

   /**
    * Simple println with no time and date stamp prepended.
    */
   public static void print(int messageLevel, String message) {
      getSton().formatAndPrintLines(messageLevel, message, -1, false);
   }

   /**
    * printf style simple print with no time and date stamp prepended.
    */
   public static void printf(String format, Object... args) {
      String message = String.format(format, args);
      getSton().formatAndPrintLines(1, message, -1, false);
   }

   /**
    * Simple println with no time and date stamp prepended.
    */
   public static void print(String message) {
      getSton().formatAndPrintLines(1, message, -1, false);
   }

   /**
    * Simple println with no time and date stamp prepended.
    */
   public static void print() {
      // A single space rather than "" because an empty line with no date or stream name wraps to
      // "" and would print no newline at all.
      print(" ");
   }

   /**
    * Set the line width for both stdout and file to the same value
    */
   public static void setLineWidth(int wrap) {
      getSton().setLineWidtho(wrap);
   }

   /**
    * Set the stdout line width
    */
   public static void setStdOutLineWidth(int wrap) {
      getSton().stdOutLineWidth = wrap;
   }

   /**
    * Set the file line width
    */
   public static void setFileLineWidth(int wrap) {
      getSton().fileLineWidth = wrap;
   }

   /**
    * Set the messageLevel level threshold for debug messages to stdout and the logfile to debugLevel.
    * Return prior debug messageLevel level setting for stdout (not file).
    */
   public static int setMessageLevel(int messageLevel) {
      return getSton().setMessageLevelo(messageLevel);
   }

   /**
    * Set the messageLevel level threshold for debug messages to standard out to debugLevel.
    * Return prior messageLevel level setting for standard out.
    */
   public static int setStdOutMessageLevel(int stdOutMessageLevel) {
      return getSton().setStdOutMessageLevelo(stdOutMessageLevel);
   }

   /**
    * Set the messageLevel level threshold for debug messages to the logfile to debugLevel.
    * Return prior messageLevel level setting for the logfile.
    */
   public static int setFileMessageLevel(int debugLevel) {
      return getSton().setFileMessageLevelo(debugLevel);
   }

   /**
    * Send output to be appended to the indicated file.
    */
   public static void setLogfile(String logfile) {
      getSton().setLogfileo(logfile);
   }

   /**
    * Debug print with messageLevel, respecting stdOutMessageLevel setting for screen output and fileMessageLevel
    * for file output. Prepend time and date stamp.
    */
   public void dprinto(int messageLevel, String message) {
      // There is no wouldntPrint check here, but formatAndPrintLines still filters each
      // destination by level.
      formatAndPrintLines(messageLevel, message, 3, true);
   }

   /**
    * Debug println statement, prepends a time and date stamp.
    */
   public void dprinto(String message) {
      formatAndPrintLines(1, message, 3, true);
   }

   /**
    * Debug println statement, prepends a time and date stamp.
    */
   public void lprinto(int messageLevel, String message) {
      formatAndPrintLines(messageLevel, message, -1, true);
   }

   /**
    * Debug println statement, prepends a time and date stamp.
    */
   public void lprinto(String message) {
      formatAndPrintLines(1, message, -1, true);
   }

   /**
    * Simple println with no time and date stamp prepended.
    */
   public void printo(int messageLevel, String message) {
      formatAndPrintLines(messageLevel, message, -1, false);
   }

   /**
    * Simple println with no time and date stamp prepended.
    */
   public void printo(String message) {
      formatAndPrintLines(1, message, -1, false);
   }

   /**
    * Simple println with no time and date stamp prepended.
    */
   public void printo() {
      printo(" ");
   }

   /**
    * Set the line width for both stdout and file to the same value
    */
   public void setLineWidtho(int wrap) {
      stdOutLineWidth = wrap;
      fileLineWidth = wrap;
   }

   /**
    * Set the stdout line width
    */
   public void setStdOutLineWidtho(int wrap) {
      stdOutLineWidth = wrap;
   }

   /**
    * Set the file line width
    */
   public void setFileLineWidtho(int wrap) {
      fileLineWidth = wrap;
   }

   /**
    * Set the messageLevel level threshold for debug messages to stdout and the logfile to debugLevel.
    * Return prior debug messageLevel level setting for stdout (not file).
    */
   public int setMessageLevelo(int debugLevel) {
      // Only the prior stdout level is returned. The prior file level is lost.
      int result = stdOutMessageLevel;
      setStdOutMessageLevelo(debugLevel);
      setFileMessageLevelo(debugLevel);
      return result;
   }

   /**
    * Set the messageLevel level threshold for debug messages to standard out to debugLevel.
    * Return prior messageLevel level setting for standard out.
    */
   public int setStdOutMessageLevelo(int debugLevel) {
      int result = stdOutMessageLevel;
      stdOutMessageLevel = debugLevel;
      return result;
   }

   /**
    * Set the messageLevel level threshold for debug messages to the logfile to debugLevel.
    * Return prior messageLevel level setting for the logfile.
    */
   public int setFileMessageLevelo(int debugLevel) {
      int result = fileMessageLevel;
      fileMessageLevel = debugLevel;
      return result;
   }

   /**
    * Send output to be appended to the indicated file.
    */
   public void setLogfileo(String logfile) {
      logfilePath = logfile;
   }
}
