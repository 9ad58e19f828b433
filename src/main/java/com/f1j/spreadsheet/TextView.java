package com.f1j.spreadsheet;

/**
 * The undo step of a text edit of cells (an entry, a header text): the book is copied before the
 * edit and swapped back on undo.
 */
public class TextView extends SheetViewBase
{
	public TextView(View view, String name)
	{
		super(view, name);
	}
}
