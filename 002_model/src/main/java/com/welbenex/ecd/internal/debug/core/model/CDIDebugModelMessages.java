package com.welbenex.ecd.internal.debug.core.model;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This is the resource bundle for all the Cobol Debug Model strings
 * */
public class CDIDebugModelMessages {

	private static final String RESOURCE_BUNDLE = CDIDebugModelMessages.class.getName();
	/**
	 * The bundle is loaded when the class is first used. Its base name is this class's fully
	 * qualified name, so the properties file has to sit beside it under the same name.
	 */
	private static ResourceBundle fgResourceBundle = ResourceBundle.getBundle(RESOURCE_BUNDLE);

	private CDIDebugModelMessages() {
		// prevent instantiation of class
	}

	/**
	 * Returns the string from the resource bundle for the given key. If the key
	 * is not found then the key enclosed in '!' characters is returned.
	 */
	public static String getString(String key) {
		try {
			return fgResourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// A missing key shows as !key!, so absent strings are visible in the UI instead of
			// failing.
			return '!' + key + '!';
		}
	}
}
