package com.quavivan.util;

/**
 * Tests and conversions of strings that may be null; with trim, white space at either end does
 * not count.
 */
public final class StringHelpers {
	private StringHelpers() {
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(String s, boolean trim) {
		// With trim, a string of only white space counts as empty.
		return s == null || (trim ? s.trim() : s).length() == 0;
	}

	public static boolean isNotNullOrEmpty(String s) {
		return !isNullOrEmpty(s);
	}

	public static boolean isNotNullOrEmpty(String s, boolean trim) {
		return !isNullOrEmpty(s, trim);
	}

	/**
	 * Null for an empty string, else the string (trimmed when asked).
	 */
	public static String toNullIfPossible(String s, boolean trim) {
		if (s == null)
			return null;
		String t = trim ? s.trim() : s;
		// E.g. "  " gives null with trim and stays "  " without it.
		return t.length() == 0 ? null : t;
	}

	/**
	 * "" for null, else the string (trimmed when asked).
	 */
	public static String toEmptyIfPossible(String s, boolean trim) {
		if (s == null)
			return "";
		return trim ? s.trim() : s;
	}

	/**
	 * Equal strings; null equals null.
	 */
	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Equal strings, after trimming when asked, ignoring case when asked, and with null taken as
	 * "" when asked.
	 */
	public static boolean equals(String a, String b, boolean trim, boolean ignoreCase, boolean nullIsEmpty) {
		// With nullIsEmpty, null equals "" (and, with trim, "  "); without it, null equals only
		// null.
		if (nullIsEmpty) {
			a = toEmptyIfPossible(a, trim);
			b = toEmptyIfPossible(b, trim);
		} else if (trim) {
			a = a == null ? null : a.trim();
			b = b == null ? null : b.trim();
		}
		if (a == null || b == null)
			return a == b;
		return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
	}
}
