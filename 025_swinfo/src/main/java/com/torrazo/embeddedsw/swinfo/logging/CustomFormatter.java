package com.torrazo.embeddedsw.swinfo.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Formats a log record on one line as <code>LEVEL: message</code> (SEVERE is shown as ERROR), followed by the
 * stack trace of its exception if any.
 */
public class CustomFormatter extends Formatter
{
   private static final String lineSeparator = System.getProperty("line.separator");

   @Override public String format(LogRecord record)
   {
      final Level level = record.getLevel();
      final StringBuilder sb = new StringBuilder();
      sb.append(level == Level.SEVERE ? "ERROR" : level.getName());
      sb.append(": ").append(formatMessage(record)).append(lineSeparator);
      if (record.getThrown() != null)
      {
         final StringWriter sw = new StringWriter();
         record.getThrown().printStackTrace(new PrintWriter(sw));
         sb.append(sw);
      }
      return sb.toString();
   }
}
