package com.torrazo.embeddedsw.utilities.log.model;

import java.util.logging.Level;

/**
 * A separate type from the entity IMessage that LoggingModelUtils.log takes. It carries only a
 * java.util.logging level and text.
 */
public interface IMessage {
	/**
	 * Get the level associated with the message.
	 * 
	 * @return
	 */
	public Level getLevel();

	/**
	 * Get the message associated with the message.
	 * 
	 * @return
	 */
	public String getMessage();

}
