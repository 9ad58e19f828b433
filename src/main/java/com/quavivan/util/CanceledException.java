package com.quavivan.util;

/**
 * Thrown when the user cancels an operation.
 */
public class CanceledException extends F1Exception {
	/**
	 * The type that the no-argument constructor uses.
	 */
	public static final EType eGeneric = new EType(Resources.class, 0x40000009 + 23, (short) 23);

	public CanceledException() {
		this(eGeneric);
	}

	public CanceledException(EType type) {
		super(type);
	}
}
