package com.f1j.spreadsheet;

/** Walks the formula cells of every sheet of a book. */
public class FormulaCellIterator extends CellIterator
{
	public FormulaCellIterator(BookImpl book)
	{
		super(book);
	}

	public boolean first()
	{
		return moveFirst(true);
	}

	public boolean next()
	{
		return moveNext();
	}
}
