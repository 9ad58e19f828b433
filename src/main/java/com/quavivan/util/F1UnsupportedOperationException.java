package com.quavivan.util;

/**
 * Thrown when an object does not support the operation.
 */
public class F1UnsupportedOperationException extends F1Exception {
	public static final EType eGeneric = new EType(Resources.class, 0x40000006, (short) 45);

	public F1UnsupportedOperationException() {
		this(eGeneric);
	}

	public F1UnsupportedOperationException(EType type) {
		super(type);
	}
}
