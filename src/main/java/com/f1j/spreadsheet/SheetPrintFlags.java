package com.f1j.spreadsheet;

/**
 * The print switches of a sheet: gridlines, headings, black and white, fit to page and centring
 * on the paper. A printed page has no panes, so headings do not depend on the key.
 */
public class SheetPrintFlags extends DisplayOptions
{
	public boolean noColor;
	public boolean fitToPage;
	public boolean hCenter;
	public boolean vCenter;

	public SheetPrintFlags()
	{
		// A printed sheet starts with no gridlines and no headings.
		gridLines = false;
		rowHeadings = false;
		colHeadings = false;
	}

	/**
	 * The key is ignored: a printed page has one set of headings.
	 */
	public boolean showRowHeadings(int key)
	{
		return rowHeadings;
	}

	public boolean showColHeadings(int key)
	{
		return colHeadings;
	}

	public boolean isRowHeadings()
	{
		return rowHeadings;
	}

	public boolean isColHeadings()
	{
		return colHeadings;
	}

	public boolean isNoColor()
	{
		return noColor;
	}

	public boolean isFitToPage()
	{
		return fitToPage;
	}

	public boolean isHCenter()
	{
		return hCenter;
	}

	public boolean isVCenter()
	{
		return vCenter;
	}

	public void copyFrom(DisplayOptions other)
	{
		super.copyFrom(other);
		// From plain DisplayOptions only the shared options are taken; the four print switches
		// keep their values.
		if (other instanceof SheetPrintFlags)
		{
			SheetPrintFlags o = (SheetPrintFlags) other;
			noColor = o.noColor;
			fitToPage = o.fitToPage;
			hCenter = o.hCenter;
			vCenter = o.vCenter;
		}
	}
}
