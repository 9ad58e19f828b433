package com.f1j.spreadsheet;

import com.quavivan.util.F1Exception;
import com.quavivan.util.Resources;

/**
 * Thrown when an operation does not fit the current selection (several sheets, several areas,
 * more than one cell, or the last sheet).
 */
public class SelectionException extends F1Exception
{
	public static final EType eGeneric = new EType(Resources.class, 0x40000004, (short) 35);
	/**
	 * Each id is written as a base plus an offset: 0x40000009 + 14 is 0x40000017.
	 */
	public static final EType eOnlyOneArea = new EType(Resources.class, 0x40000009 + 14, (short) 14);
	public static final EType eNoMultipleSheets = new EType(Resources.class, 0x40000009 + 35, (short) 35);
	public static final EType eOnlyOneCell = new EType(Resources.class, 0x40000009 + 35, (short) 35);
	public static final EType eLastSheet = new EType(Resources.class, 0x40000009 + 55, (short) 55);

	public SelectionException()
	{
		// A SelectionException with no type is an eGeneric one.
		this(eGeneric);
	}

	public SelectionException(EType type)
	{
		super(type);
	}
}
