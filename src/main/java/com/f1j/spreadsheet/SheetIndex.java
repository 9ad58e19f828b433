package com.f1j.spreadsheet;

import com.quavivan.util.IndexObj;

/**
 * The book's index entry for one sheet: formulas refer to sheets through these entries, so that
 * inserting or moving sheets only renumbers the entries.
 */
public class SheetIndex extends IndexObj
{
	public BookImpl book;
	public int sheetNumber;

	public SheetIndex()
	{
	}

	public SheetIndex(BookImpl book, int sheetNumber)
	{
		this.book = book;
		this.sheetNumber = sheetNumber;
	}

	/** The sheet the entry stands for. */
	public SheetImpl getOwner()
	{
		// Looked up on each call, so the entry follows sheetNumber when sheets are renumbered.
		return book.getSheetImpl(sheetNumber);
	}
}
