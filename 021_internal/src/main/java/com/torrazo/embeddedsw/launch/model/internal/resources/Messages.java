/*
 * Resolves message text by key from a resource bundle loaded once at class initialization, and
 * returns the key wrapped in exclamation marks when the bundle lacks it.
 */
package com.torrazo.embeddedsw.launch.model.internal.resources;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up messages in messages.properties.
 */
public class Messages {
	private static final String BUNDLE_NAME = "com.torrazo.embeddedsw.launch.model.internal.resources.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// For example, a missing key ModelSimModel.10 comes back as !ModelSimModel.10!.
			return '!' + key + '!';

		}
	}
}
