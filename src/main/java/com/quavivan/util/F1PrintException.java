/*
 * Exception for printing failures, with three error types whose codes 21, 22 and 24 pick messages
 * from the error base; a wrapped cause gets the generic print code 24.
 */
package com.quavivan.util;

/**
 * Thrown when printing fails.
 */
public class F1PrintException extends F1Exception {
	public static final EType eGeneric = new EType(Resources.class, 0x40000009 + 24, (short) 24);
	public static final EType eNothingToPrint = new EType(Resources.class, 0x40000009 + 21, (short) 21);
	public static final EType eMarginsDontFit = new EType(Resources.class, 0x40000009 + 22, (short) 22);

	public F1PrintException() {
		this(eGeneric);
	}

	public F1PrintException(EType type) {
		super(type);
	}

	public F1PrintException(Throwable cause) {
		super((short) 24, cause);
	}
}
