/*
 * Gathers log output into per-level message lists and publishes changes to property-change
 * listeners. The constructor adds an anonymous handler to a named logger, so each record that
 * passes the logger's level is routed through add. add files the record into the infos, warnings,
 * errors or debugs list, or removes its text when the level is OFF. Queries, clearing and validity
 * checks read those same lists under the instance lock. Optional file output uses one static
 * FileHandler shared by every instance; setFileLoggerLocation creates, swaps or removes it.
 */
package com.torrazo.embeddedsw.utilities.log.model.internal;

import com.torrazo.embeddedsw.utilities.log.model.ILogModel;
import com.torrazo.embeddedsw.utilities.log.model.IMessage;
import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * <p>
 * Base log model backed by a java.util.logging logger.
 * </p>
 * 
 */
public abstract class AbstractLogModel implements ILogModel  {

	private final Logger logger;
    protected PropertyChangeSupport changeSupport;
	/**
	 * Static, so a single handler is shared by all subclass instances, and closing it here affects
	 * every one of them.
	 */
	private static FileHandler fileHandler= null;

	/**
	 * Set by add only when a list changed or an OFF removal ran, so a subclass can call super.add
	 * and then check it before notifying listeners.
	 */
	protected boolean messagesChanged;
	protected List<IMessage> errors = new ArrayList<IMessage>();
	protected List<IMessage> warnings = new ArrayList<IMessage>();
	protected List<IMessage> infos = new ArrayList<IMessage>();
	protected List<IMessage> debugs = new ArrayList<IMessage>();

	
	private final Handler statusHandler;

	private File  logFile;

    public Handler getStatusHandler() {
		return statusHandler;
	}

    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    // Init
    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    public AbstractLogModel(String statusLoggerId) {

        super();

		changeSupport = new PropertyChangeSupport(this);

		// set default logger
		logger = Logger.getLogger(statusLoggerId);
		// Without this, records would also reach the parent loggers' handlers and be printed
		// there.
		logger.setUseParentHandlers(false);
		// At FINE, FINER records never reach the handler, so debugs stays empty until
		// initFileHandler lowers the level to FINER.
		setLevel(Level.FINE);
		
		// handler to pass status information
		statusHandler = new Handler() {

			@Override
			public void close() throws SecurityException {
				
			}

			@Override
			public void flush() {
				
			}

			@Override
			public void publish(LogRecord record) {

				// add can be overridden, so a subclass's own add receives every record here.
				add(record.getLevel(), record.getMessage());
				
			}
        	
        };
        
        logger.addHandler(statusHandler);
        
    }
    
    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
    // Operations
    /////////////////////////////////////////////////////////////////////////////
    /////////////////////////////////////////////////////////////////////////////
	
    protected synchronized void add(Level level, String message) {
		
        // reset the change flag; set again when a list is modified
		messagesChanged = false;
		
        // create a new message
		IMessage msg = Message.newInstance(level, message);
		
		// Levels are compared by identity. INFO, FINE and CONFIG share the infos list, and
		// contains skips repeats: the same INFO text logged twice is stored once, and
		// messagesChanged stays false.
		if (level == Level.INFO || level == Level.FINE || level == Level.CONFIG) {
	        if (!infos.contains(msg)) {
	        	infos.add(msg);
	    		messagesChanged = true;
	        }
		}
        
		else if (level == Level.WARNING) {
	        // add it to the handler
	        if (!warnings.contains(msg)) {
	        	warnings.add(msg);
	    		messagesChanged = true;
	        }
		}
	        
        else if (level == Level.SEVERE) {
            // add it to the handler
            if (!errors.contains(msg)) {
            	errors.add(msg);
        		messagesChanged = true;
            }			
        }
        
        // clear messages
        else if (level == Level.OFF) {
        	
        	// OFF works as a removal command. The text is wrapped in a Message and removed from
        	// all four lists, and messagesChanged is set even when nothing matched.
        	errors.remove(new Message(Level.SEVERE, message));
        	warnings.remove(new Message(Level.WARNING, message));
        	infos.remove(new Message(Level.INFO, message));
        	debugs.remove(new Message(Level.INFO, message));    	
        	
	    	messagesChanged = true;
        }
        else if (level == Level.FINER) {
            // Debug entries are appended without a duplicate check.
            debugs.add(msg);
    		messagesChanged = true;
        }
        
		else {
			// Levels such as FINEST or ALL land here.
			throw new IllegalArgumentException(
					"level must be one of java.util.logging.Level enums");
		}
    }

	/* (non-Javadoc)
	 * @see com.torrazo.embeddedsw.utilities.log.model.IStatusModel#isValid()
	 */
	public synchronized boolean isValid() {
		final boolean valid = errors.size() == 0;
		return valid;
	}

    /* (non-Javadoc)
	 * @see com.torrazo.embeddedsw.utilities.log.model.IStatusModel#clear()
	 */
	public synchronized void clear() {		
		errors.clear();
		warnings.clear();
		infos.clear();		
		// The old value is null, so both events fire on every call.
		changeSupport.firePropertyChange("status_messages", null, getMessages());
    	changeSupport.firePropertyChange("status_validate", null, isValid());
	}
    
    /* (non-Javadoc)
	 * @see com.torrazo.embeddedsw.utilities.log.model.IStatusModel#clear(java.util.logging.Level)
	 */
	public synchronized void clear(Level... levels) {		
    	
		Set<Level> set = new HashSet<Level>();
	    set.addAll(Arrays.asList(levels));
		
		if (set.contains(Level.INFO))
			infos.clear();
		if (set.contains(Level.WARNING))
			warnings.clear();
	    if (set.contains(Level.SEVERE)) 
	    	errors.clear();		
	}
	
	/* (non-Javadoc)
	 * @see com.torrazo.embeddedsw.utilities.log.model.IStatusModel#getMessages()
	 */
	public synchronized List<IMessage> getMessages(Level... levels) {
	
		// The result order is fixed (infos, warnings, errors, debugs), whatever the argument
		// order. getMessages(SEVERE, INFO) returns infos then errors. FINE and CONFIG select
		// nothing, and no arguments give an empty new list.
		Set<Level> set = new HashSet<Level>();
	    set.addAll(Arrays.asList(levels));		

		List<IMessage> result = new ArrayList<IMessage>();
		if (set.contains(Level.INFO))
			result.addAll(infos);
		if (set.contains(Level.WARNING))
			result.addAll(warnings);
	    if (set.contains(Level.SEVERE)) 
	    	result.addAll(errors);
	    if (set.contains(Level.FINER)) 
	    	result.addAll(debugs);
		
		return result;
	}

	public Logger getLogger() {
		return logger;
	}
	
	public void printMessages() {
		// Because getMessages puts infos first, information lines print before warnings and
		// errors; the last two go to standard error.
		for (IMessage logRecord : getMessages(Level.SEVERE, Level.WARNING, Level.INFO)) {
			if (logRecord.getLevel().equals(Level.SEVERE) || logRecord.getLevel().equals(Level.WARNING))
				System.err.println(logRecord);
			else 
				System.out.println(logRecord);
		}
	}
	
	public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		changeSupport.addPropertyChangeListener(propertyChangeListener);
	}
	
	public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
		changeSupport.removePropertyChangeListener(propertyChangeListener);
	}

	public void setLevel(Level level) {
		getLogger().setLevel(level);
	}
	
	public Level getLevel() {
		return getLogger().getLevel();
	}

	public void setFileLoggerLocation(File logFileParam, String commandLine)
			throws SecurityException, IOException {
		
		if (logFileParam == null) {
			clearFileHandler(getLogger());
			return;
		}
		// A handler open on a different file is closed first. If this instance has no recorded
		// file, a handler opened by another instance is reused as it stands.
		if (fileHandler != null && logFile != null && !logFile.equals(logFileParam)) {
			clearFileHandler(getLogger());
		}
		this.logFile=logFileParam;
		
		StringBuffer dateText = LoggingModelUtils.getDate();
		String dateLog = "Log file '" + logFileParam.getAbsolutePath() + "' created on "
				+ dateText;

		boolean created = false;
		if (fileHandler==null)
		{
			created = true;
			createFileHandler(logFileParam.getPath());
		}

		initFileHandler(created, dateLog);
	}

	
	
	private void initFileHandler(boolean created, String dateLog) {
		if (fileHandler!=null)
		{
			// Lowering the logger to FINER lets debug records reach both the file and the debugs
			// list.
			setLevel(Level.FINER);
			fileHandler.setLevel(getLevel());
			fileHandler.setFormatter(new CustomFormatter());
			// Removing before adding keeps a repeated call from registering the handler twice.
			getLogger().removeHandler(fileHandler);
			getLogger().addHandler(fileHandler);
			if (created) // Will be printed only the first time
			 {
				// This record also passes through statusHandler, so the header lands in the infos
				// list.
				getLogger().info(dateLog);
			 }
		}
	}
	
	private static void createFileHandler(String fileLoggerLocation) throws SecurityException, IOException
	{
		fileHandler = new FileHandler(fileLoggerLocation);
	}
	
	private static void  clearFileHandler(Logger logger)
	{
		if (fileHandler!=null)
		{
			// Flushing before closing writes buffered records to the file.
			fileHandler.flush();
			fileHandler.close();
			logger.removeHandler(fileHandler);
			fileHandler= null;
		}
	}

	public File getFileLoggerLocation() {
		return logFile;
	}
	
	public void notifyUserOfStatus()
	{
		// With a null old value the event always fires, carrying whether errors is empty.
		changeSupport.firePropertyChange("NOTIFY_USER_OF_STATUS", null, isValid());
	}

	
}
