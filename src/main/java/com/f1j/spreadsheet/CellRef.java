package com.f1j.spreadsheet;

/**
 * A cell position: sheet index, row and column (as getActiveCell reports it).
 */
public class CellRef
{
	/**
	 * All three fields are final, so a CellRef never changes after it is built.
	 */
	private final int sheet;
	private final int row;
	private final int col;

	public CellRef(int sheet, int row, int col)
	{
		this.sheet = sheet;
		this.row = row;
		this.col = col;
	}

	public int getSheet()
	{
		return sheet;
	}

	public int getRow()
	{
		return row;
	}

	public int getCol()
	{
		return col;
	}
}
