package com.f1j.spreadsheet;

/**
 * A range that can be switched off; an inactive spec stands for no range.
 */
public class RangeSpec extends CellRange
{
	/**
	 * False after the no-argument constructor; only the four-corner constructor sets it.
	 */
	public boolean active;

	public RangeSpec()
	{
	}

	public RangeSpec(int row1, int col1, int row2, int col2)
	{
		super(row1, col1, row2, col2);
		active = true;
	}
}
