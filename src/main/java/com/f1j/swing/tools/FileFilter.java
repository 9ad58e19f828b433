package com.f1j.swing.tools;

import java.io.File;

/**
 * A filter of a file chooser: files with one of its extensions (type 0, the extensions separated
 * by ';'), or whose name matches its pattern (type 1, '*' for any run of characters and '?' for
 * one); folders always pass.
 */
public class FileFilter extends javax.swing.filechooser.FileFilter {
	public static final short EXTENSION = 0;
	public static final short PATTERN = 1;

	private final String description;
	private final String[] extensions;
	private final short type;

	public FileFilter(String description, String extension) {
		this(description, extension, EXTENSION);
	}

	public FileFilter(String description, String extension, short type) {
		this.description = description;
		// A null extension throws here; entries are trimmed and lower-cased only when matching.
		this.extensions = extension.split(";");
		this.type = type;
	}

	public FileFilter(String description, String[] extensions, short type) {
		this.description = description;
		this.extensions = extensions;
		this.type = type;
	}

	/** The filter a chooser selects. */
	public javax.swing.filechooser.FileFilter getFilter() {
		return this;
	}

	public boolean accept(File file) {
		if (file.isDirectory())
			return true;
		// Case is ignored: the name and each entry are lower-cased.
		String name = file.getName().toLowerCase();
		for (int i = 0; i < extensions.length; i++) {
			String e = extensions[i].trim().toLowerCase();
			// The entry "txt" matches "a.txt" but not "atxt"; a PATTERN entry must match the whole
			// name.
			if (type == PATTERN ? matches(name, 0, e, 0) : name.endsWith("." + e))
				return true;
		}
		return false;
	}

	/**
	 * Matches the name from n against the pattern from p, so "a*c" matches "abc" and "ac".
	 */
	private static boolean matches(String name, int n, String pattern, int p) {
		if (p == pattern.length())
			return n == name.length();
		char c = pattern.charAt(p);
		if (c == '*') {
			// Going up to name.length() lets '*' match an empty run.
			for (int i = n; i <= name.length(); i++)
				if (matches(name, i, pattern, p + 1))
					return true;
			return false;
		}
		return n < name.length() && (c == '?' || c == name.charAt(n)) && matches(name, n + 1, pattern, p + 1);
	}

	public String getDescription() {
		return description;
	}
}
