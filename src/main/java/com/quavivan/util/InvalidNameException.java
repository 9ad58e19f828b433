package com.quavivan.util;

/**
 * Thrown when a Name is not valid.
 */
public class InvalidNameException extends com.quavivan.util.InvalidArgumentException {

	/**
	 * Hides the inherited generic type for name errors.
	 */
	public final static EType eGeneric = new EType(
			com.quavivan.util.Resources.class, 1073741864,
			(short) 31);

	public InvalidNameException() {
		this(eGeneric);
	}

	/**
	 * Constructor - throwa an invalid name exception
	 *
	 * @param type Type of exception thrown.
	 */
	public InvalidNameException(EType type) {
		super(type);
	}
}
