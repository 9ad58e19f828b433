package com.f1j.spreadsheet;

/**
 * A rectangular block of cells.
 */
public class CellRegion extends CellRange
{
	/**
	 * Adds no state to CellRange. Its meaning comes from the type alone.
	 */
	public CellRegion()
	{
	}

	public CellRegion(int row1, int col1, int row2, int col2)
	{
		super(row1, col1, row2, col2);
	}
}
