/*
 * Lazily created singleton that records every log record published on one fixed logger and
 * forwards each one to property-change listeners. The constructor attaches a handler whose publish
 * calls add. add appends the record under the instance lock and fires two events, one with the
 * whole list and one with the new record. clear empties the list and fires only the list event.
 */
package com.torrazo.embeddedsw.utilities.log.model.internal;

import com.torrazo.embeddedsw.utilities.log.model.IConsoleModel;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Console model.
 * 
 */
public class ConsoleModel implements IConsoleModel {

	private final String consoleLoggerId = "com.torrazo.embeddedsw.flash.model.IConsoleModel";
	private final Logger logger;
	private final PropertyChangeSupport changeSupport;
	protected List<LogRecord> messages = new ArrayList<LogRecord>();
	/**
	 * Set on first getInstance and reset to null by finalize, so a later getInstance builds a new
	 * model.
	 */
	private static IConsoleModel instance = null;

	/**
	 * Get access to {@link IConsoleModel}.
	 * 
	 * @return an instance of {@link IConsoleModel}
	 */
	public static IConsoleModel getInstance() {

		if (instance == null) {
			instance = new ConsoleModel();
		}

		return instance;
	}

	/**
	 * Create a console manager
	 */
	private ConsoleModel() {

		changeSupport = new PropertyChangeSupport(this);

		logger = Logger.getLogger(consoleLoggerId);

		// Records below FINE are dropped by the logger before the handler sees them.
		logger.setLevel(Level.FINE);
		// Keeps records away from the parent loggers' handlers.
		logger.setUseParentHandlers(false);

		// handler to pass status information
		logger.addHandler(new Handler() {

			@Override
			public void close() throws SecurityException {
				
			}

			@Override
			public void flush() {
				
			}

			@Override
			public void publish(LogRecord record) {
				
				add(record);
				
			}
        	
        });
	}

	/**
	 * Package-private; the handler's publish is its caller here.
	 */
	synchronized void add(final LogRecord record) {

		messages.add(record);
		// The old value is null, so this fires on every record.
		changeSupport.firePropertyChange("console_messages", null, getMessages());
		changeSupport.firePropertyChange("console_message", null, record);
	}

	/* (non-Javadoc)
	 * @see com.torrazo.embeddedsw.utilities.log.model.IConsoleModel#clear()
	 */
	public synchronized void clear() {
		messages.clear();
		changeSupport.firePropertyChange("console_messages", null, getMessages());
	}

	/* (non-Javadoc)
	 * @see com.torrazo.embeddedsw.utilities.log.model.IConsoleModel#getMessages()
	 */
	public synchronized List<LogRecord> getMessages() {
		// The live list is returned, so callers see later additions and clears.
		return messages;
	}

	@Override
	public void finalize() {
		clearInstance();
	}

	private static void clearInstance() {
		instance = null;
	}

	@Override
	/* (non-Javadoc)
	 * @see com.torrazo.embeddedsw.utilities.log.model.IConsoleModel#getLogger()
	 */
	public Logger getLogger() {
		return logger;
	}

	/* (non-Javadoc)
	 * @see com.torrazo.embeddedsw.utilities.log.model.IConsoleModel#printMessages()
	 */
	public synchronized void printMessages() {
		for (LogRecord logRecord : getMessages()) {
			// Only SEVERE records go to standard error, and only the message text is printed.
			if (logRecord.getLevel().equals(Level.SEVERE))
				System.err.println(logRecord.getMessage());
			else
				System.out.println(logRecord.getMessage());
		}
	}

	/* (non-Javadoc)
	 * @see com.torrazo.embeddedsw.utilities.log.model.IConsoleModel#addPropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public synchronized void addPropertyChangeListener(
			PropertyChangeListener propertyChangeListener) {
		changeSupport.addPropertyChangeListener(propertyChangeListener);
	}

	/* (non-Javadoc)
	 * @see com.torrazo.embeddedsw.utilities.log.model.IConsoleModel#removePropertyChangeListener(java.beans.PropertyChangeListener)
	 */
	public synchronized void removePropertyChangeListener(
			PropertyChangeListener propertyChangeListener) {
		changeSupport.removePropertyChangeListener(propertyChangeListener);
	}

	/* (non-Javadoc)
	 * @see com.torrazo.embeddedsw.utilities.log.model.IConsoleModel#setLevel(java.util.logging.Level)
	 */
	public void setLevel(Level level) {
		logger.setLevel(level);
	}

	/* (non-Javadoc)
	 * @see com.torrazo.embeddedsw.utilities.log.model.IConsoleModel#getLevel()
	 */
	public Level getLevel() {
		return logger.getLevel();
	}

}
