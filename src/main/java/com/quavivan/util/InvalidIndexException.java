package com.quavivan.util;

/**
 * Thrown when an index is out of bounds.
 */
public class InvalidIndexException extends com.quavivan.util.InvalidArgumentException {
	/**
	 * Hides the generic type of InvalidArgumentException.
	 */
	public final static EType eGeneric = new EType(
			com.quavivan.util.Resources.class,
			1073741911,
			(short) 78);

	/**
	 * Constructor - throws a invalid index exception
	 */
	public InvalidIndexException() {
		this(eGeneric);
	}

	/**
	 * Constructor - throws a Invalid Index Exception
	 *
	 * @param type Type of exception thrown.
	 */
	public InvalidIndexException(EType type) {
		super(type);
	}
}
