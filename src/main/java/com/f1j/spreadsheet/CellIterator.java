package com.f1j.spreadsheet;

/**
 * Walks the occupied cells of every sheet of a book, sheet by sheet, row by row. After moveFirst
 * and each moveNext, cell is the record met and getCell gives it with its position.
 */
public class CellIterator
{
	protected final BookImpl book;
	private boolean formulasOnly;
	private int sheetIndex;
	private int row;
	private int col;
	public SheetImpl sheet;
	public CellRecord cell;

	public CellIterator(BookImpl book)
	{
		this.book = book;
	}

	/** Moves to the first cell (the first formula cell when formulasOnly); false when none. */
	public boolean moveFirst(boolean formulasOnly)
	{
		this.formulasOnly = formulasOnly;
		sheetIndex = 0;
		row = 0;
		// col starts at -1 so that the first ++col lands on column 0.
		col = -1;
		return moveNext();
	}

	public boolean moveNext()
	{
		// The position fields survive between calls, so moveNext resumes where it stopped; row and
		// col reset only on moving to the next sheet.
		for (; sheetIndex < book.getSheetCount(); sheetIndex++, row = 0, col = -1)
		{
			sheet = book.getSheet(sheetIndex);
			for (; row <= sheet.getLastRow(); row++, col = -1)
			{
				int lastCol = sheet.getLastColForRow(row);
				// Pre-increment steps past the cell returned last time, so it is not returned
				// twice.
				while (++col <= lastCol)
				{
					CellRecord c = sheet.getCell(row, col);
					if (c != null && (formulasOnly ? c.isFormula() : !c.isEmpty()))
					{
						cell = c;
						return true;
					}
				}
			}
		}
		// At the end cell is null, so getCell gives null.
		cell = null;
		return false;
	}

	public CellEntry getCell()
	{
		// A new entry on every call.
		return cell != null ? new CellEntry(sheet, row, col, cell) : null;
	}
}
