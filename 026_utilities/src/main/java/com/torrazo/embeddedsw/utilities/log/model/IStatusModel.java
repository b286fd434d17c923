package com.torrazo.embeddedsw.utilities.log.model;

public interface IStatusModel extends ILogModel {

    public static final String PROP_MESSAGES_PROPERTY = "status_messages";
    public static final String PROP_MESSAGE_PROPERTY = "status_message";
    /**
     * Status log. logStatus, logError, logWarning and logTodo write here, and updateListeners
     * filters on its level.
     */
    public static final String PROP_VALIDATE_PROPERTY = "status_validate";
    /**
     * Unique string shared with clients for notification that user wants to see messages in some form window.
     */
    public static final String NOTIFY_USER_OF_STATUS = "NOTIFY_USER_OF_STATUS";
}
