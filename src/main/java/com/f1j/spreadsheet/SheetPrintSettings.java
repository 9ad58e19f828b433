package com.f1j.spreadsheet;

/**
 * The page breaks of a sheet: rows before which and columns before which a new page starts.
 */
public class SheetPrintSettings
{
	/**
	 * Breaks are row or column indexes. A break at r starts a page at r; with fit to page they are
	 * ignored.
	 */
	public final SortedIntList rowBreaks = new SortedIntList(null);
	public final SortedIntList colBreaks = new SortedIntList(null);
	/** Page setup: header and footer text, margins (inches), scale (percent) or fit to pages. */
	public String header, footer;
	/**
	 * Margins are in inches.
	 */
	public double leftMargin = 0.75, rightMargin = 0.75, topMargin = 1, bottomMargin = 1, headerMargin = 0.5, footerMargin = 0.5;
	/**
	 * A scale prints held to 10..400. A fit count of 0 sets no limit on that axis. startPage
	 * counts only when autoPageNumbering is false.
	 */
	public int scale = 100, fitHPages = 1, fitVPages = 1, copies = 1, startPage = 1;
	public boolean autoPageNumbering = true, leftToRight;
	public short paperSize = 1;

	public SortedIntList getRowBreaks()
	{
		return rowBreaks;
	}

	public SortedIntList getColBreaks()
	{
		return colBreaks;
	}

	public void copyFrom(SheetPrintSettings other)
	{
		// The breaks are rebuilt value by value, so the lists share no array. Each value keeps its
		// flag bit.
		rowBreaks.clear();
		colBreaks.clear();
		int[] r = other.rowBreaks.toArray();
		for (int i = 0; i < r.length; i++)
			rowBreaks.addBreak(r[i]);
		int[] c = other.colBreaks.toArray();
		for (int i = 0; i < c.length; i++)
			colBreaks.addBreak(c[i]);
		header = other.header;
		footer = other.footer;
		leftMargin = other.leftMargin;
		rightMargin = other.rightMargin;
		topMargin = other.topMargin;
		bottomMargin = other.bottomMargin;
		headerMargin = other.headerMargin;
		footerMargin = other.footerMargin;
		scale = other.scale;
		fitHPages = other.fitHPages;
		fitVPages = other.fitVPages;
		copies = other.copies;
		startPage = other.startPage;
		autoPageNumbering = other.autoPageNumbering;
		leftToRight = other.leftToRight;
		paperSize = other.paperSize;
	}
}
