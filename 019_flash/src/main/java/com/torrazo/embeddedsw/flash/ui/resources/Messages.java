package com.torrazo.embeddedsw.flash.ui.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up messages of the flash programmer user interface in Messages.properties.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.torrazo.embeddedsw.flash.ui.resources.Messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';

		}
	}
}
