package com.f1j.spreadsheet;

/**
 * A block of cells that share one format.
 */
public class StyleRecord extends CellRange
{
	public FormatRecord format;

	public StyleRecord(int row1, int col1, int row2, int col2, FormatRecord format)
	{
		super(row1, col1, row2, col2);
		// The format is held as given; records handed one format share it.
		this.format = format;
	}
}
