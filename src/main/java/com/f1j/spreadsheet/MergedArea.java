package com.f1j.spreadsheet;

/**
 * A block of cells merged into one cell on a sheet.
 */
public class MergedArea extends CellRange
{
	public MergedArea(int row1, int col1, int row2, int col2)
	{
		super(row1, col1, row2, col2);
	}

	public boolean matches(CellRange range)
	{
		return sameAs(range);
	}
}
