package com.f1j.spreadsheet;

/**
 * The indexes and pixel extent of the rows (or columns) that fall within a viewport.
 */
public class ViewportRange
{
	/**
	 * Nothing here checks the four values; whoever fills it sets them all.
	 */
	public int firstIndex;
	public int lastIndex;
	public int startPixel;
	public int endPixel;
}
