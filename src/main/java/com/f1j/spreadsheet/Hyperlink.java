package com.f1j.spreadsheet;

/**
 * A hyperlink on a block of cells: the link text (an address, a file or a place in the book), its
 * type and the tip shown over it.
 */
public class Hyperlink
{
	final CellRange range;
	String text;
	int type;
	String toolTip;

	public Hyperlink(int firstRow, int firstCol, int lastRow, int lastCol, String text, int type, String toolTip)
	{
		// The range is fixed at construction; text, type and tip can still be changed within the
		// package.
		range = new CellRange(firstRow, firstCol, lastRow, lastCol);
		this.text = text;
		this.type = type;
		this.toolTip = toolTip;
	}

	public int getRow1()
	{
		return range.getRow1();
	}

	public int getCol1()
	{
		return range.getCol1();
	}

	public int getRow2()
	{
		return range.getRow2();
	}

	public int getCol2()
	{
		return range.getCol2();
	}

	public String getText()
	{
		return text;
	}

	public int getType()
	{
		return type;
	}

	public String getToolTipText()
	{
		return toolTip;
	}
}
