package com.f1j.spreadsheet;

import com.quavivan.paint.HitRect;

/**
 * The paper of a sheet in page layout view: its size in twips (US letter by default), turned
 * for landscape, and whether the page is fitted to the window instead of shown at its size.
 */
public class PageSetup
{
	/**
	 * 12240 x 15840 twips is 8.5 x 11 inches at 1440 twips per inch.
	 */
	public int paperWidth = 12240;
	public int paperHeight = 15840;
	public boolean landscape;
	public boolean fitToWindow;
	private final HitRect pageRect = new HitRect();

	/** The paper as a rectangle at 0,0, width and height in twips. */
	public HitRect getPageRect()
	{
		// Landscape swaps the sides; the fields always hold the portrait size.
		if (landscape)
			pageRect.set(0, 0, paperHeight, paperWidth);
		else
			pageRect.set(0, 0, paperWidth, paperHeight);
		// The same rectangle every call, so one a caller holds changes on the next call.
		return pageRect;
	}

	public boolean isFitToWindow()
	{
		return fitToWindow;
	}

	public void copyFrom(PageSetup other)
	{
		paperWidth = other.paperWidth;
		paperHeight = other.paperHeight;
		landscape = other.landscape;
		fitToWindow = other.fitToWindow;
	}
}
