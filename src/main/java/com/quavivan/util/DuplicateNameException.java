package com.quavivan.util;

/**
 * Thrown when a name is already in use.
 */
public class DuplicateNameException extends InvalidArgumentException {
	/**
	 * The error type used when no other type is given.
	 */
	public static final EType eGeneric = new EType(Resources.class, 0x40000009 + 57, (short) 57);

	public DuplicateNameException() {
		this(eGeneric);
	}

	public DuplicateNameException(EType type) {
		super(type);
	}
}
