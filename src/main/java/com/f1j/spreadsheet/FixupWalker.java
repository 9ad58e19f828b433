package com.f1j.spreadsheet;

/**
 * Walks the formula cells of every open book of a group, book by book, sheet by sheet and row by
 * row, for the formula engine's reference fixups after cells moved. Between walks the engine sets
 * the book and sheet (setBook, setSheet) that the formulas it relocates belong to.
 */
public class FixupWalker
{
	private final Cache cache;
	private int bookIndex;
	private int sheetIndex;
	private int row;
	private int col;
	private BookImpl book;
	private SheetImpl sheet;
	private CellRecord cell;

	public FixupWalker(Cache cache)
	{
		this.cache = cache;
	}

	/** Moves to the first formula cell; false when no open book holds one. */
	public boolean first()
	{
		bookIndex = 0;
		sheetIndex = 0;
		row = 0;
		// col starts at -1, so the first ++col gives column 0.
		col = -1;
		return next();
	}

	/** Moves to the next formula cell; false (book and sheet cleared) after the last one. */
	public boolean next()
	{
		// Each new book starts again at sheet 0, row 0, col -1, and a closed book is passed over.
		for (; bookIndex < cache.getSize(); bookIndex++, sheetIndex = 0, row = 0, col = -1)
		{
			book = cache.getBook(bookIndex);
			if (book.closed)
				continue;
			for (; sheetIndex < book.getSheetCount(); sheetIndex++, row = 0, col = -1)
			{
				sheet = book.getSheet(sheetIndex);
				// getLastRow is inclusive.
				for (; row <= sheet.getLastRow(); row++, col = -1)
				{
					CellRecordArray cells = sheet.getRowCells(row);
					// A row with no cells gives lastCol -1, so its loop runs no steps.
					int lastCol = cells == null ? -1 : cells.getLastIndex();
					// col keeps its value between calls, so the next call resumes at the column
					// after the cell last returned.
					while (++col <= lastCol)
					{
						CellRecord c = cells.getCell(col);
						if (c != null && c.isFormula())
						{
							cell = c;
							return true;
						}
					}
				}
			}
		}
		// Once the walk ends, bookIndex stays at the cache size, so later calls return false at
		// once.
		cell = null;
		sheet = null;
		book = null;
		return false;
	}

	public CellRecord getCell()
	{
		return cell;
	}

	public int getRow()
	{
		return row;
	}

	public int getCol()
	{
		return col;
	}

	/** The sheet of the cell, or the sheet set; null for formulas of the book itself. */
	public SheetImpl getSheet()
	{
		return sheet;
	}

	public int getSheetIndex()
	{
		// Gives -1 when no sheet is set.
		return sheet == null ? -1 : sheet.getSheetNumber();
	}

	public BookImpl getBook()
	{
		return book;
	}

	public void setBook(BookImpl book)
	{
		this.book = book;
	}

	/** Sets the sheet formulas are relocated from; a sheet also sets its book. */
	public void setSheet(SheetImpl sheet)
	{
		// Setting a null sheet leaves the book as it was.
		this.sheet = sheet;
		if (sheet != null)
			book = sheet.book;
	}

	public void clearSheet()
	{
		sheet = null;
	}

	public void clearBook()
	{
		book = null;
	}
}
