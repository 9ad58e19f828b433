package com.quavivan.drawing;

/**
 * Thrown when the drawing is not in a state that allows the operation, such as a regroup with
 * nothing left to regroup.
 */
public class InvalidStateException extends com.quavivan.util.InvalidStateException {
	/**
	 * One shared type that is passed to the constructor to name this failure.
	 */
	public static final EType eRegroupUnavailable = new EType(Resources.class, 1073741833, (short) 2);

	public InvalidStateException(EType type) {
		super(type);
	}
}
