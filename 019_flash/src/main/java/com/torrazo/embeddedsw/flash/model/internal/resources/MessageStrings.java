package com.torrazo.embeddedsw.flash.model.internal.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the flash models, looked up in MessageStrings.properties. The constants are the messages the models
 * name; getString looks up the other keys of the file.
 */
public enum MessageStrings {
	BAD_ELF_ADDED,
	CPU_NAME_MISMATCH,
	BAD_CPU_NAME_MATCH,
	BAD_STDOUT_NAME_MATCH,
	MULTIPLE_CONNECTION_SELECT,
	NO_CONNECTION_FOUND,
	MULTIPLE_BYTESTREAM_DEVICES_SELECT,
	NO_BYTESTREAM_DEVICES_FOUND,
	SYSTEMID_MISMATCH,
	SYSTEMID_TIMESTAMP_MISMATCH,
	OPEN_BYTE_STREAM_WARNING;

	private static final String BUNDLE_NAME = "com.torrazo.embeddedsw.flash.model.internal.resources.MessageStrings"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Looks up a message by its key.
	 * 
	 * @return the message, or the key between '!' if the file has none
	 */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/**
	 * @return the message of this constant
	 */
	@Override
	public String toString() {
		return getString(name());
	}
}
