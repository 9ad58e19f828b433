package com.f1j.spreadsheet;

/**
 * A change of a sheet's structure that objects anchored on the sheet are told of: its type (1
 * for cells inserted, deleted or moved), the block of cells it touches, and whether it is the
 * first or the second notice of a change that is given in two steps.
 */
public class SheetChange
{
	private final int type;
	private final int row1;
	private final int col1;
	private final int row2;
	private final int col2;
	private final boolean first;
	private final boolean second;

	/**
	 * A change is fixed once built, and its corners are kept as given, with no ordering.
	 */
	public SheetChange(int type, int row1, int col1, int row2, int col2, boolean first, boolean second)
	{
		this.type = type;
		this.row1 = row1;
		this.col1 = col1;
		this.row2 = row2;
		this.col2 = col2;
		this.first = first;
		this.second = second;
	}

	public int getType()
	{
		return type;
	}

	public int getRow1()
	{
		return row1;
	}

	public int getCol1()
	{
		return col1;
	}

	public int getRow2()
	{
		return row2;
	}

	public int getCol2()
	{
		return col2;
	}

	public boolean isFirst()
	{
		return first;
	}

	public boolean isSecond()
	{
		return second;
	}
}
