package com.torrazo.embeddedsw.utilities.log.model.internal;

import com.torrazo.embeddedsw.utilities.log.model.IInfoModel;
import com.torrazo.embeddedsw.utilities.log.model.IMessage;

import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * <p>
 * Information model.
 * </p>
 * 
 */
public class InfoModel extends AbstractLogModel implements IInfoModel {

	private static final String infoLoggerId = "com.torrazo.embeddedsw.flash.model.IInfoModel";
	private static IInfoModel instance = null;

	/**
	 * Get access to {@link InfoModel}
	 * 
	 * @return an instance of {@link InfoModel}
	 */
	public static IInfoModel getInstance() {

		if (instance == null) {
			instance = new InfoModel();
		}

		return instance;
	}

	/**
	 * Create an information manager
	 */
	private InfoModel() {

		super(infoLoggerId);
	}

    /**
     * Add the message to the relevant log.
     * 
     * @param level
     * @param message
     */
    protected synchronized void add(Level level, String message) {

        // create a new message
		IMessage msg = Message.newInstance(level, message);
		
        // add it to the log
		if (level == Level.INFO || level == Level.FINE) {
            // The base add is not called. INFO and FINE are stored without a duplicate check,
            // other levels are not stored and never throw, and messagesChanged is not set.
            infos.add(msg);
		}
        
        // clear messages
        else if (level == Level.OFF) {
        	
        	infos.remove(new Message(Level.INFO, message));

        }
        
        // notify listeners.
        changeSupport.firePropertyChange("info_message", null, new LogRecord(level, message));
        // Both events fire on every call, including calls that stored nothing.
        changeSupport.firePropertyChange("info_messages", null, getMessages(Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE));
    }	

	@Override
	public void finalize() {
		clearInstance();
	}

	private static void clearInstance() {
		instance = null;
	}

	public synchronized void clear() {		
		// The base clear has already fired status_messages and status_validate before this.
		super.clear();
	    changeSupport.firePropertyChange("info_messages", null, getMessages(Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE));
	}

	
}
