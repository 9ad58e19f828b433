package com.f1j.ss.pivot;

import com.f1j.spreadsheet.BookImpl;

/**
 * Brackets one change made through the pivot API. open takes the book's lock (and holds a pivot
 * range's updates while it lasts); begin records that the change was made; end releases both and,
 * when the change was made, lays the range out again and tells the book's pivot listeners.
 */
public class ChangeScope
{
	private final Object	target;
	private final BookImpl	book;
	private boolean			changed;

	private ChangeScope(Object target, BookImpl book)
	{
		this.target = target;
		this.book = book;
	}

	/** Opens a scope on target, a sheet or a PivotRange2, of the given book. */
	public static ChangeScope open(Object target, BookImpl book)
	{
		ChangeScope scope = new ChangeScope(target, book);
		// The lock is taken before beginUpdate; end undoes them in reverse and releases the lock
		// in finally, so it is freed even if the update throws.
		book.getLock();
		if (target instanceof PivotRange2)
			((PivotRange2) target).beginUpdate();
		return (scope);
	}

	/** Records that the change took place. */
	public void begin()
	{
		changed = true;
	}

	/** Closes the scope; runs whether or not the change took place. */
	public void end()
	{
		try
		{
			if (target instanceof PivotRange2)
			{
				((PivotRange2) target).endUpdate();
				// A scope whose begin never ran lays nothing out and tells no listener.
				if (changed)
					((PivotRange2) target).update();
			}
			if (changed && book.hasPivotGroup())
				book.getPivotGroupImpl().fireChanged();
		}
		finally
		{
			book.releaseLock();
		}
	}
}
