package com.f1j.spreadsheet;

/**
 * A kind of form control that can be drawn on a sheet, with the object type code the drawing
 * layer inserts it under (the GRObject codes).
 */
public class FormControlType
{
	private final short code;

	/**
	 * Package private, so only classes of this package make types.
	 */
	FormControlType(short code)
	{
		this.code = code;
	}

	public short getCode()
	{
		return code;
	}
}
