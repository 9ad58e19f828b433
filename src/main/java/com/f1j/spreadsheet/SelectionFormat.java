package com.f1j.spreadsheet;

/**
 * The cell format kept for the selection of a view (what the format toolbar shows and sets): a
 * CellFormat read from and applied to the selected cells.
 */
public class SelectionFormat extends CellFormat
{
	public SelectionFormat(BookImpl book)
	{
		// The format is bound to book through CellFormat.
		super(book);
	}
}
