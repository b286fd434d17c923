/*
 * Receives messages through the IMessageLogger callback and hands each one to
 * LoggingModelUtils.log, which routes it by level. When the downgrade flag is set, an Error
 * message is first rebuilt as a Warning copy with the same fields.
 */
package com.torrazo.embeddedsw.utilities.log;

import com.torrazo.embeddedsw.utilities.log.model.LoggingModelUtils;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.sopcmodel.util.Message;

/**
 *
 * Should have ReportLogger that knows the output report format and can decorate
 * with formatted table etc?
 *
 */
public class FileAndConsoleLogger implements IMessageLogger {

    /**
     * Off by default, so errors pass through unchanged until the setter turns it on.
     */
    private boolean decreaseErrorsToWarnings = false;

    @Override
    public void receiveMessage(IMessage _message) {
	IMessage message = _message;
	if (decreaseErrorsToWarnings && message != null) {
	    EMessageLevel level = message.getLevel();
	    if (level == EMessageLevel.Error) {
		// A new Message is built instead of editing the incoming one, so the caller's object keeps
		// its Error level.
		Message message2 = Message
			.create((EMessageID) null);
		message2.setLevel(EMessageLevel.Warning);
		message2.setMessageID(message.getMessageID());
		message2.setObject(message.getObject());
		message2.setObjectName(message.getObjectName());
		message2.setProblemDescription(message.getProblemDescription());
		message2.setSuggestion(message.getSuggestion());
		message2.setTimestamp(message.getTimestamp());
		message = message2;
	    }
	}

	LoggingModelUtils.log(message);
    }

    public boolean getDecreaseErrorsToWarnings() {
	return decreaseErrorsToWarnings;
    }

    public void setDecreaseErrorsToWarnings(boolean decreaseErrorsToWarnings) {
	this.decreaseErrorsToWarnings = decreaseErrorsToWarnings;
    }

}
