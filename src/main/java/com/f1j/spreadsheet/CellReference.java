package com.f1j.spreadsheet;

/**
 * A block of cells on a sheet that a linked model reads from or writes to.
 */
public class CellReference extends CellRange
{
	/**
	 * Final. The block can still change through the CellRange setters.
	 */
	private final Sheet sheet;

	public CellReference(Sheet sheet, int row1, int col1, int row2, int col2)
	{
		super(row1, col1, row2, col2);
		this.sheet = sheet;
	}

	/** The sheet the reference is on; null for the sheet of the model. */
	public Sheet getSheet()
	{
		return sheet;
	}
}
