/*
 * Info log model that names its property-change events. The screen output handler in
 * LoggingModelUtils prints only events of the single-message property.
 */
package com.torrazo.embeddedsw.utilities.log.model;

public interface IInfoModel extends ILogModel {

    // =======================================================================
    // Constants
    // =======================================================================
    public static final String PROP_MESSAGES_PROPERTY = "info_messages";
    public static final String PROP_MESSAGE_PROPERTY = "info_message";

}
