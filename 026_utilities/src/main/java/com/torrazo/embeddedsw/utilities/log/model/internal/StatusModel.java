package com.torrazo.embeddedsw.utilities.log.model.internal;

import com.torrazo.embeddedsw.utilities.log.model.IStatusModel;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * <p>
 * Status model.
 * </p>
 * 
 */
public class StatusModel extends AbstractLogModel implements IStatusModel  {
	
    private static final String statusLoggerId = "com.torrazo.embeddedsw.flash.model.IStatusModel";
    private static IStatusModel instance = null;

    /**
     * Get access to {@link IStatusModel}.
     * 
     * @return an instance of {@link IStatusModel}
     */
	public static IStatusModel getInstance() {
	
		if (instance == null) {
			instance = new StatusModel();
		}
	
		return instance;
	}

    private StatusModel() {

    	super(statusLoggerId);
    }
    
    /**
     * Add information about a status message.
     * 
     * @param level
     * @param message
     */
    protected synchronized void add(Level level, String message) {
		
    	// The base add stores the message, skips duplicates and throws on unsupported levels
    	// before any event here.
    	super.add(level, message);
        
        // notify listeners if there is a change in messages
        if (messagesChanged)
        {
	    	// Events fire only when a list changed, so a repeated message is silent.
	    	changeSupport.firePropertyChange("status_message", null, new LogRecord(level, message));
	    	changeSupport.firePropertyChange("status_messages", null, getMessages(Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE));
	    	changeSupport.firePropertyChange("status_validate", null, isValid());
        }
    }

	@Override
	public void finalize() {
		clearInstance();
	}

    /**
     * Static method to nullify the instance of this class
     */
	public static void clearInstance() {
		// The logger is looked up by name, so the next instance adds its own handler to the same
		// logger the previous one used.
		instance = null;
	}
	
}
