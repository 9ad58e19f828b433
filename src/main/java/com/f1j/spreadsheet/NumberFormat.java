package com.f1j.spreadsheet;

/**
 * One number format of a book, as the book's list of formats gives it out: its place in the list
 * and its code.
 */
public class NumberFormat
{
	private final int index;
	private final String code;

	public NumberFormat(int index, String code)
	{
		this.index = index;
		this.code = code;
	}

	/** The place of the format in the book's list; the next format is at index + 1. */
	public int getIndex()
	{
		return index;
	}

	public String getCode()
	{
		return code;
	}

	/**
	 * Shows the code alone, so a list of these displays as the format codes.
	 */
	public String toString()
	{
		return code;
	}
}
