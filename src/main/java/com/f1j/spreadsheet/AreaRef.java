package com.f1j.spreadsheet;

/**
 * One area of a selection.
 */
public class AreaRef extends CellRange
{
	public AreaRef()
	{
	}

	public AreaRef(int row1, int col1, int row2, int col2)
	{
		super(row1, col1, row2, col2);
	}

	public AreaRef(CellRange other)
	{
		super(other);
	}
}
