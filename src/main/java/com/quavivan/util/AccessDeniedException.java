package com.quavivan.util;

/**
 * Thrown when an object may not be changed or read: it is locked or protected.
 */
public class AccessDeniedException extends F1Exception {
	public static final EType eGeneric = new EType(Resources.class, 0x40000003, (short) 30);
	/**
	 * Each short here equals the number added to the base code: 67 and 66.
	 */
	public static final EType eInvalidPassword = new EType(Resources.class, 0x40000009 + 67, (short) 67);
	public static final EType eEncryptionUnavailable = new EType(Resources.class, 0x40000009 + 66, (short) 66);

	public AccessDeniedException() {
		this(eGeneric);
	}

	public AccessDeniedException(EType type) {
		super(type);
	}
}
