package com.f1j.spreadsheet;

/**
 * One painted header cell: the row or column index, its pixel span, its outline level and the
 * state of its outline button.
 */
public class HeaderEntry
{
	public int index;
	public int start;
	public int end;
	public int level;
	public int buttonState;
}
