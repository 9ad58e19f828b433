package com.f1j.spreadsheet;

/**
 * An undo step over the whole book: the book's contents are copied before the change and swapped
 * back on undo.
 */
public class BookView extends SheetViewBase
{
	public BookView(BookImpl book)
	{
		super(book);
	}

	/**
	 * A step made from an existing view, under the name given.
	 */
	public BookView(View view, String name)
	{
		super(view, name);
	}
}
