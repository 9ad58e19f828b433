package com.f1j.spreadsheet;

/**
 * A selection of cell areas on one sheet.
 */
public class CellSelection extends AreaList
{
	public CellSelection()
	{
	}

	public CellSelection(SheetImpl sheet)
	{
		super(sheet);
	}

	public int getAreaCount()
	{
		return size();
	}

	/** Selects the one block row1,col1 to row2,col2 of sheet. */
	public void set(SheetImpl sheet, int row1, int col1, int row2, int col2)
	{
		// Changes the sheet and drops every earlier area.
		this.sheet = sheet;
		clear();
		add(new CellRange(row1, col1, row2, col2));
	}

	/** Adds the cell as an area: APPEND keeps the areas there are, any other mode replaces them. */
	public void add(int row, int col, SelectionMode mode)
	{
		// Anything but APPEND leaves the selection as this one cell.
		if (mode != SelectionMode.APPEND)
			clear();
		add(new CellRange(row, col, row, col));
	}
}
