package com.torrazo.embeddedsw.utilities.log.model;

import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Console should always be on for checking for exceptions that have occurred
 * 
 * TODO use case of how to have console level invisible and only see exceptions?
 * 
 * 
 */
public interface IConsoleModel {

    /**
     * The screen handlers in LoggingModelUtils react only to PROP_MESSAGE_PROPERTY events and cast
     * the new value to LogRecord, so an event with that name must carry a LogRecord. Events with
     * PROP_MESSAGES_PROPERTY are ignored by them. setLoggingMode sets this model's level to OFF in
     * SILENT mode.
     */
    public static final String PROP_MESSAGES_PROPERTY = "console_messages";
    public static final String PROP_MESSAGE_PROPERTY = "console_message";

    // =======================================================================
    // Accessors
    // =======================================================================

    /**
     * Get a list of all of the messages logged
     */
    public List<LogRecord> getMessages();

    // =======================================================================
    // Operations
    // =======================================================================

    /**
     * Clear all the messages in the console
     */
    public void clear();

    /**
     * Add a PropertyChangeListener to the listener list.
     * 
     * @param listener
     *            The PropertyChangeListener to be added
     */
    public void addPropertyChangeListener(PropertyChangeListener listener);

    /**
     * Get the logger backing the console.
     */
    public Logger getLogger();

    /**
     * Print all the messages
     */
    public void printMessages();
    /**
     * Remove a PropertyChangeListener from the listener list.
     * 
     * @param listener
     *            The PropertyChangeListener to be removed
     */
    public void removePropertyChangeListener(PropertyChangeListener listener);
    /**
     * How intense is logging. used to disable for resize messages etc.
     * @param level
     */
    public void setLevel(Level level);
    /**
     * Get the current logging level.
     * @return
     */
    public Level getLevel();
}
