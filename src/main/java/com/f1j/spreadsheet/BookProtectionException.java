/*
 * Defines the error for a change refused by book protection, with a generic kind and a
 * wrong-password kind; the no-argument constructor uses the generic kind.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.F1Exception;
import com.quavivan.util.Resources;

/**
 * Thrown when the workbook's protection forbids a change.
 */
public class BookProtectionException extends F1Exception
{
	/**
	 * Each kind pairs a resource id with a short code, and the id is a fixed base plus that code.
	 */
	public static final EType eGeneric = new EType(Resources.class, 0x40000009 + 30, (short) 30);
	public static final EType eInvalidPassword = new EType(Resources.class, 0x40000009 + 64, (short) 64);

	public BookProtectionException()
	{
		this(eGeneric);
	}

	public BookProtectionException(EType type)
	{
		super(type);
	}
}
