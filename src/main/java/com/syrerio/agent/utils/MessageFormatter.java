package com.syrerio.agent.utils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Finds message catalogs and formats their texts with inserts.
 */
public class MessageFormatter {

	/**
	 * The bundle from the base directory's message directory first, then from the class path.
	 */
	public static ResourceBundle getResourceBundleInDefaultDir(String bundleName) {
		File dir = new File(ConfigurationConstants.getMessageBundleDirectory());
		if (dir.isDirectory()) {
			try {
				ClassLoader loader = new URLClassLoader(new URL[] { dir.toURI().toURL() }, null);
				return ResourceBundle.getBundle(bundleName, java.util.Locale.getDefault(), loader);
			} catch (MalformedURLException e) {
				// fall back to the class path
			} catch (MissingResourceException e) {
				// fall back to the class path
			}
		}
		return ResourceBundle.getBundle(bundleName);
	}

	public static String getLocalizedMessage(ResourceBundle bundle, String key, Object... inserts) {
		String text;
		try {
			text = bundle.getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
		return inserts.length == 0 ? text : MessageFormat.format(text, inserts);
	}

	public static String getLocalizedMessage(String bundleName, String key, Object insert1, Object insert2) {
		return getLocalizedMessage(getResourceBundleInDefaultDir(bundleName), key, insert1, insert2);
	}
}
