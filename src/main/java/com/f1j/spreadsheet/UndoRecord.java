package com.f1j.spreadsheet;

import com.quavivan.util.F1Exception;

/**
 * What undo needs to bring a book back: a copy of the book taken before a change. restore puts
 * the copy back and keeps the changed contents, so a second restore redoes the change.
 */
public class UndoRecord
{
	private final BookImpl book;
	private BookImpl saved;

	public UndoRecord(BookImpl book) throws F1Exception
	{
		this.book = book;
		// The copy is taken now, before the change it undoes.
		this.saved = copyOf(book);
	}

	private static BookImpl copyOf(BookImpl book) throws F1Exception
	{
		BookImpl copy = new BookImpl(book.getGroup(), true);
		copy.copyFrom(book);
		return copy;
	}

	public BookImpl getBook()
	{
		return book;
	}

	/** Swaps the saved contents into the book. */
	public void restore() throws F1Exception
	{
		// The current contents are copied before the saved ones go back. Keeping that copy lets
		// the next restore swap again.
		BookImpl current = copyOf(book);
		book.copyFrom(saved);
		saved = current;
	}
}
