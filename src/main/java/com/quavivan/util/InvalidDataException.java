package com.quavivan.util;

/**
 * Thrown when data is invalid.
 */
public class InvalidDataException extends com.quavivan.util.F1Exception {

	/**
	 * Uses the base class generic type, not one of its own.
	 */
	public InvalidDataException() {
		this(com.quavivan.util.F1Exception.eGeneric);
	}
	
	/**
	 * Constructor - throws a invalid data exception
	 *
	 * @param type - type of exception thrown.
	 */
	public InvalidDataException(EType type) {
		super(type);
	}
}
