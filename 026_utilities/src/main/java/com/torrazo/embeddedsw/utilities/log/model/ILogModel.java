package com.torrazo.embeddedsw.utilities.log.model;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public interface ILogModel {

    /******************************************************
     * Add a PropertyChangeListener to the listener list.
     * 
     * @param listener
     *            The PropertyChangeListener to be added
     ******************************************************/
    public void addPropertyChangeListener(PropertyChangeListener listener);

    public boolean isValid();

    public void clear();

    public void clear(Level... levels);

    /**
     * Get messages at the given level(s).
     * 
     * @param levels
     * @return
     */
    public List<IMessage> getMessages(Level... levels);

    public Logger getLogger();

    /******************************************************
     * Remove a PropertyChangeListener from the listener list.
     * 
     * @param listener
     *            The PropertyChangeListener to be removed
     ******************************************************/
    public void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * removeAllStatusHandlers compares each handler with this one so that it can keep the model's
     * own handler.
     */
    public Handler getStatusHandler();

    public void printMessages();

    public void setLevel(Level level);

    public Level getLevel();

    /**
     * LoggingModelUtils.setFileLoggerLocation passes null to the info model first and then the
     * real file. The status model gets only the file.
     */
    public void setFileLoggerLocation(File logFile, String commandLine)
            throws SecurityException, IOException;

    public File getFileLoggerLocation();

    /**
     * The notification name is IStatusModel.NOTIFY_USER_OF_STATUS, which clients share.
     */
    public void notifyUserOfStatus();
}
