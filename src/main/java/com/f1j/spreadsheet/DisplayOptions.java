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

	public boolean showGridlines()
	{
		return gridLines;
	}

	public boolean showRowHeadings(int key)
	{
		return rowHeadings && (key & 2) == 0;
	}

	public boolean showColHeadings(int key)
	{
		return colHeadings && (key & 1) == 0;
	}

	public void copyFrom(DisplayOptions other)
	{
		gridLines = other.gridLines;
		rowHeadings = other.rowHeadings;
		colHeadings = other.colHeadings;
	}
}
