package com.f1j.spreadsheet;

/**
 * One laid-out row or column of a GridLayout: its index, its pixel start and end, its position in
 * twips, its outline level and run kind, and whether a page break follows it.
 */
public class HeaderSpan
{
	public int index;
	public int start;
	public int end;
	public int position;
	public int level;
	public int buttonState;
	public boolean pageBreak;

	/**
	 * Copies every field; a field added to the class must be added here too.
	 */
	public void copyFrom(HeaderSpan other)
	{
		index = other.index;
		start = other.start;
		end = other.end;
		position = other.position;
		level = other.level;
		buttonState = other.buttonState;
		pageBreak = other.pageBreak;
	}

	/** The size in pixels. */
	public int getSize()
	{
		// end is one past the last pixel: a span from 10 to 25 is 15 pixels.
		return end - start;
	}
}
