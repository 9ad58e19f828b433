package com.f1j.spreadsheet;

/**
 * A line style of a cell border; the code is its number in the file format (0 none to 13
 * slanted dash-dot).
 */
public class BorderStyle
{
	private final short code;

	BorderStyle(int code)
	{
		// Stored as a short; the codes used are 0 to 13.
		this.code = (short) code;
	}

	public short getCode()
	{
		return code;
	}
}
