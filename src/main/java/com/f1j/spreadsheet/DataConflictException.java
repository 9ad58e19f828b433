package com.f1j.spreadsheet;

import com.quavivan.util.Resources;

/**
 * Thrown when an edit conflicts with cells already there: part of an array formula, a shift off
 * the sheet, an extract range that does not fit.
 */
public class DataConflictException extends com.quavivan.util.DataConflictException
{
	/**
	 * Each message id is the shared base plus the type's number, and that number is also its short
	 * code, so the two stay in step.
	 */
	public static final EType eInsertShiftOffWorkbook = new EType(Resources.class, 0x40000009 + 13, (short) 13);
	public static final EType ePartialArrayFormula = new EType(Resources.class, 0x40000009 + 49, (short) 49);
	public static final EType eBadExtractRange = new EType(Resources.class, 0x40000009 + 90, (short) 90);

	public DataConflictException()
	{
	}

	public DataConflictException(EType type)
	{
		super(type);
	}
}
