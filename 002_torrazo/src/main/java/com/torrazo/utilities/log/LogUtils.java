/*
 * Sets up a console-only debug logger and turns java.util.logging levels into localized severity
 * labels. format uses the given Formatter, or else prefixWithLevel, which fills LEVEL_FORMAT with
 * the label; log picks a level from a keyword in the message.
 */
package com.torrazo.utilities.log;

import com.torrazo.utilities.StringResource;

import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class LogUtils
{ 
	public static final String DEBUG_MESSAGE_LOGGER = "com.torrazo.internal.debug"; //$NON-NLS-1$
    
    static
    {
    	Logger logger = getDebugLogger();
    	// Keeps debug records from also being passed to parent logger handlers.
    	logger.setUseParentHandlers(false);
    	ConsoleHandler handler = new ConsoleHandler();
    	handler.setLevel(Level.ALL);
    	logger.addHandler(handler);
    	// The handler accepts every level, so only this logger level filters, dropping FINE and
    	// below.
    	logger.setLevel(Level.INFO);
    }
	
	
	
	public static Logger getDebugLogger()
	{
		return Logger.getLogger(DEBUG_MESSAGE_LOGGER);
	}
	
	public static String format(LogRecord record, Formatter formatter)
	{
		String text = null;
		if (formatter != null) text = formatter.format(record);
		else
		{
			text = LogUtils.prefixWithLevel(record.getMessage(), record.getLevel());
		}
		return text;
	}

	private static LogStrings levelToLogString(Level recordLevel)
	{
		LogStrings severity;
		int level = recordLevel.intValue();
		// Checks go from the highest threshold down, so CONFIG (700) is below INFO (800) but not
		// below FINE (500), and maps to PROGRESS.
		if (level >= Level.SEVERE.intValue())
		{
			severity = LogStrings.ERROR;
		}
		else if (level >= Level.WARNING.intValue())
		{
			severity = LogStrings.WARNING;
		}
		else if (level >= Level.INFO.intValue())
		{
			severity = LogStrings.INFO;
		}
		else if (level >= Level.FINE.intValue())
		{
			severity = LogStrings.PROGRESS;
		}
		else
		{
			severity = LogStrings.DEBUG;
		}
		return severity;
	}
	
	public static String prefixWithLevel(String text, Level level)
	{
		LogStrings severity = LogUtils.levelToLogString(level);	

		text = StringResource.format(LogStrings.LEVEL_FORMAT, severity, text);
		
		return text;
	}

	public static void log(Logger logger, String message)
	{
		Level level = Level.INFO;
		// Error is tested before Warning, so "Warning: disk error: x" matches "error:" and becomes
		// SEVERE.
		if (message.matches(".*(?i:Error):.*")) { //$NON-NLS-1$
			level = Level.SEVERE;
		} else if (message.matches(".*(?i:Warning):.*")) { //$NON-NLS-1$
			level = Level.WARNING;
		} else if (message.matches(".*(?i:Debug):.*")) { //$NON-NLS-1$
			level = Level.FINEST;
		} else {
			level = Level.INFO;
		}
		// Only the first keyword and its trailing spaces are removed; Info is stripped too, though
		// it sets no level.
		message = message.replaceFirst("(?i:Error|Warning|Debug|Info): *", ""); //$NON-NLS-1$ //$NON-NLS-2$
		logger.log(level, message);
	}

}
