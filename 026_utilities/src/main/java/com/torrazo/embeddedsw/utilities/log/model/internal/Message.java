package com.torrazo.embeddedsw.utilities.log.model.internal;

import com.torrazo.embeddedsw.utilities.log.model.IMessage;

import java.util.Objects;
import java.util.logging.Level;

/**
 * <p>
 * A logged message: its level and its text. Two messages are equal when both are equal, so a
 * model can find and remove a message it holds.
 * </p>
 * 
 */
public class Message implements IMessage {

	private final Level level;
	private final String message;

	public Message(Level level, String message) {
		this.level = level;
		this.message = message;
	}

	/**
	 * Create a message
	 * 
	 * @param level
	 * @param message
	 * @return the new message
	 */
	public static Message newInstance(Level level, String message) {
		return new Message(level, message);
	}

	public Level getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Message)) {
			return false;
		}
		Message other = (Message) o;
		return Objects.equals(level, other.level) && Objects.equals(message, other.message);
	}

	@Override
	public int hashCode() {
		return Objects.hash(level, message);
	}

	/**
	 * @return "LEVEL: text"
	 */
	@Override
	public String toString() {
		return level + ": " + message;
	}
}
