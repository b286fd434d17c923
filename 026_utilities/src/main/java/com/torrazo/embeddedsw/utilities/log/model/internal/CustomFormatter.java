package com.torrazo.embeddedsw.utilities.log.model.internal;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * <p>
 * Formatter of the log file (--log): one line per record, "LEVEL: message", where SEVERE is
 * written as ERROR, followed by the stack trace of the record's exception if it has one.
 * </p>
 * 
 */
public class CustomFormatter extends Formatter {

	private static final String lineSeparator = System.getProperty("line.separator");

	@Override
	public String format(LogRecord record) {
		StringBuilder sb = new StringBuilder();
		String level = Level.SEVERE.equals(record.getLevel()) ? "ERROR" : record.getLevel().getName();
		sb.append(level).append(": ").append(formatMessage(record)).append(lineSeparator);
		if (record.getThrown() != null) {
			StringWriter sw = new StringWriter();
			record.getThrown().printStackTrace(new PrintWriter(sw));
			sb.append(sw);
		}
		return sb.toString();
	}
}
