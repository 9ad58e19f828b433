package com.quavivan.util;

import java.util.prefs.Preferences;

/**
 * The product's settings store: the user preferences of the Java runtime stand in for the
 * system registry. Keys are paths with backslashes.
 */
public final class JNIMethods {
	private static final String ROOT = "Software\\F1J";

	private JNIMethods() {
	}

	public static String getRegistryRoot() {
		return ROOT;
	}

	/**
	 * The value under the key, or null.
	 */
	public static String getRegistryValue(String key, String name) {
		try {
			// Preferences paths use slashes, so Software\F1J becomes Software/F1J.
			Preferences node = Preferences.userRoot().node(key.replace('\\', '/'));
			return node.get(name, null);
		} catch (Exception e) {
			return null;
		}
	}
}
