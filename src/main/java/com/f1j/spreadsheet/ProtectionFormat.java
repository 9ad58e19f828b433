package com.f1j.spreadsheet;

/**
 * The protection part of a format: locked, hidden formula, and for shapes locked text.
 */
public interface ProtectionFormat
{
	/**
	 * Each is its own instance with no state, so the properties differ only by identity.
	 */
	public static final ProtectionProperty eLocked = new ProtectionProperty();
	public static final ProtectionProperty eHidden = new ProtectionProperty();
	public static final ProtectionProperty eLockText = new ProtectionProperty();
}
