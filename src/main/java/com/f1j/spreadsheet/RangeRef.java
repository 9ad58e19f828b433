package com.f1j.spreadsheet;

/**
 * A range bound to a sheet (or to the sheets sheet..sheet2 of a 3-D reference).
 */
public class RangeRef extends CellRange
{
	public SheetImpl sheet;
	public SheetImpl sheet2;

	public RangeRef()
	{
	}

	/** A reference to the single cell at row, col. */
	public RangeRef(int row, int col)
	{
		super(row, col, row, col);
	}

	public RangeRef(SheetImpl sheet, int row1, int col1, int row2, int col2)
	{
		super(row1, col1, row2, col2);
		this.sheet = sheet;
		// A single sheet goes in both fields, so getSheet1 and getSheet2 give the same sheet.
		this.sheet2 = sheet;
	}

	public SheetImpl getSheet1()
	{
		return sheet;
	}

	public SheetImpl getSheet2()
	{
		// An unset sheet2 means the reference covers one sheet, so sheet is returned in its place.
		return sheet2 != null ? sheet2 : sheet;
	}

	/** The reference holds one area; index 0 gives it. */
	public CellRange getRange(int index)
	{
		if (index != 0)
			throw new IndexOutOfBoundsException(String.valueOf(index));
		return this;
	}
}
