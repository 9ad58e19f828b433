package com.f1j.spreadsheet;

import com.quavivan.util.Resources;

/**
 * Invalid argument errors of the sheet model: a formula that does not parse, a range that does
 * not fit.
 */
public class InvalidArgumentException extends com.quavivan.util.InvalidArgumentException
{
	/**
	 * The resource id is a base plus the code, and the same code is passed as the short; keep the
	 * two in step when adding a type.
	 */
	public static final EType eBadFormula = new EType(Resources.class, 0x40000009 + 4, (short) 4);
	public static final EType eIllegalRange = new EType(Resources.class, 0x40000009 + 2, (short) 2);

	public InvalidArgumentException()
	{
	}

	public InvalidArgumentException(EType type)
	{
		super(type);
	}
}
