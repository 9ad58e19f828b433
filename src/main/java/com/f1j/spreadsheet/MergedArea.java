package com.f1j.spreadsheet;

/**
 * A block of cells merged into one cell on a sheet.
 */
public class MergedArea extends CellRange implements MergeAreaHandler
{
	public MergedArea(int row1, int col1, int row2, int col2)
	{
		super(row1, col1, row2, col2);
	}

	public boolean matches(CellRange range)
	{
		return sameAs(range);
	}

	/**
	 * A format that sets the merge state of a block takes over the merged areas it meets: they are
	 * dropped, and the format merges the block again when it merges cells.
	 */
	public boolean handle(int row1, int col1, int row2, int col2, CellFormat format)
	{
		// Always false: the area is removed and the format is still applied afterwards.
		format.sheet.removeMergedArea(this);
		return false;
	}
}
