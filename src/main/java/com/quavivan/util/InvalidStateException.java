package com.quavivan.util;

/**
 * This exception is thrown when an operation cannot be performed,
 * considering the state of the object.
 */
public class InvalidStateException extends com.quavivan.util.F1Exception {
	/**
	 * Generic exception.
	 */

	public final static EType eGeneric = new EType(com.quavivan.util.Resources.class,
			1073741830,
			(short) 1);

	/**
	 * Constructor of InvalidStateException.
	 *
	 * @param type Type of exception thrown.
	 */
	public InvalidStateException(EType type) {
		super(type);
	}

	/**
	 * Constructor of InvalidStateException with the generic type.
	 */
	public InvalidStateException() {
		this(eGeneric);
	}
}
