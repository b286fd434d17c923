/*
 * Unchecked error carrying only a message string, passed straight to Error.
 */
package com.torrazo.utilities.altNode;

public class AltNodeException extends Error {
	public AltNodeException(String message) {
		super(message);
	}
}
