package com.f1j.spreadsheet;

/**
 * What is drawn around the cells: gridlines and row and column headings. The screen view
 * (SheetOptions) and the print settings of a sheet (SheetPrintFlags) both carry these.
 *
 * The key is the pane number (bit 0 lower pane, bit 1 right pane): on screen, row headings belong
 * to the left panes and column headings to the upper panes.
 */
public class DisplayOptions
{
	public boolean gridLines = true;
	public boolean rowHeadings = true;
	public boolean colHeadings = true;
	/** the outline margins with their level buttons and brackets are shown */
	public boolean showOutlines = true;
	/** a selected range may be moved by dragging its border */
	public boolean moveAllowed = true;
	/** a fill or move drag may run on into another pane */
	public boolean dragAcrossPanes;
	/** the fill handle extends series (1, 2, 3 ...) rather than copying */
	public boolean smartFill = true;

	public boolean isSmartFillEnabled()
	{
		return smartFill;
	}

	public boolean showGridlines()
	{
		return gridLines;
	}

	public boolean showRowHeadings(int key)
	{
		// Bit 1 marks the right panes, so keys 0 and 1 show row headings and keys 2 and 3 never
		// do.
		return rowHeadings && (key & 2) == 0;
	}

	public boolean showColHeadings(int key)
	{
		// Bit 0 marks the lower panes, so keys 0 and 2 show column headings and keys 1 and 3 never
		// do.
		return colHeadings && (key & 1) == 0;
	}

	/**
	 * Copies every field. A field added to this class must be added here too, or copies lose it.
	 */
	public void copyFrom(DisplayOptions other)
	{
		gridLines = other.gridLines;
		rowHeadings = other.rowHeadings;
		colHeadings = other.colHeadings;
		showOutlines = other.showOutlines;
		moveAllowed = other.moveAllowed;
		dragAcrossPanes = other.dragAcrossPanes;
		smartFill = other.smartFill;
	}
}
