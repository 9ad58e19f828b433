package com.quavivan.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * File name helpers.
 */
public final class Files {
	private Files() {
	}

	public static boolean exists(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * The path with its extension replaced (or added) by the given one.
	 */
	public static String resetExtension(String path, String extension) {
		// Only a dot after the last / or \ starts an extension: "a.b/c" becomes "a.b/c.txt", not
		// "a.txt".
		int slash = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
		int dot = path.lastIndexOf('.');
		String base = dot > slash ? path.substring(0, dot) : path;
		return base + "." + extension;
	}

	/**
	 * The current time for file names: yyyyMMddHHmmssSSS.
	 */
	public static String createTimeString() {
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
	}
}
