package com.quavivan.util;

/**
 * Thrown when an argument to a function on an object is invalid.
 */
public class InvalidArgumentException extends com.quavivan.util.F1Exception {

	public static final EType eGeneric = new EType(Resources.class,
			1073741824,
			(short) 2);
	public static final EType eStringTooLong = new EType(Resources.class,
			1073741825,
			(short) 25);

	/**
	 * Constructor - returns a default generic invalid argument exception.
	 */
	public InvalidArgumentException() {
		this(eGeneric);
	}

	/**
	 * Constructor - throws a invalid argument exception
	 *
	 * @param type Type of exception thrown.
	 */
	public InvalidArgumentException(EType type) {
		super(type);
	}

}
