package com.quavivan.util;

/**
 * Thrown when an operation conflicts with data that is already there.
 */
public class DataConflictException extends F1Exception {
	/**
	 * The type that the no-argument constructor uses.
	 */
	public static final EType eGeneric = new EType(Resources.class, 0x40000004, (short) 35);

	public DataConflictException() {
		this(eGeneric);
	}

	public DataConflictException(EType type) {
		super(type);
	}
}
