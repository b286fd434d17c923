/*
 * Holds a level plus an enum description with MessageFormat arguments, formatted only when
 * toString runs. log() hands the exception to LogUtils.log(Throwable). Since no cause or message
 * is ever set, that method falls back to toString, so the formatted description is logged at
 * SEVERE after the class's simple name.
 */
package com.torrazo.embeddedsw.swinfo.logging;

import java.text.MessageFormat;
import java.util.logging.Level;

/**
 * An exception carrying a log level and a formatted description that can be
 * logged through LogUtils.
 */
public abstract class LogException extends Exception
{
   private static final long serialVersionUID = 1L;

   private Level level;
   private Enum description;
   private Object[] descriptionSubs;

   public LogException(Level level, Enum description,
         Object... descriptionSubs)
   {
      super();

      this.level = level;
      this.description = description;
      this.descriptionSubs = descriptionSubs;
   }

   public void log()
   {
      LogUtils.log(this);
   }

   @Override
   public String toString()
   {
      String descriptionString = description.toString();
      // Each {n} in the description text is replaced by descriptionSubs[n], e.g. "Missing {0}"
      // with "x.txt" gives "Missing x.txt".
      descriptionString = MessageFormat
            .format(descriptionString, descriptionSubs);

      return descriptionString;
   }
}
