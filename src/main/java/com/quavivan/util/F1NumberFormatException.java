package com.quavivan.util;

/**
 * Thrown when a number format or a number string is invalid.
 */
public class F1NumberFormatException extends InvalidArgumentException {
	/**
	 * The error type used when no other type is given.
	 */
	public static final EType eGeneric = new EType(Resources.class, 0x40000002, (short) 16);

	public F1NumberFormatException() {
		this(eGeneric);
	}

	public F1NumberFormatException(EType type) {
		super(type);
	}
}
