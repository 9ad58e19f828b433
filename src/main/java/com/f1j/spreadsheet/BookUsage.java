package com.f1j.spreadsheet;

import com.quavivan.util.Obj;

/**
 * Counts usage per change; touched keeps count from rising more than once until touched is
 * cleared.
 */
public class BookUsage extends Obj {

	public boolean sealed;
	public boolean touched;
	public int savedCount;
	public int count;
	public BookImpl books[];

	public boolean contains(BookImpl book) {
		for (int i = books.length; i-- > 0;) {
			if (books[i] == book)
				return true;
		}

		return false;
	}

	public final void touch() {
		if (!touched) {
			touched = true;
			count++;
		}
	}	

	/**
	 * Reading the count also touches it, so it can increase by one.
	 */
	public final int getCount() {
		if (!touched) {
			touched = true;
			count++;
		}
		return count;
	}
	
	public final void saveCount() {
		savedCount = getCount();
	}
	
	public final void seal() {
		sealed = true;
	}
	
	/** Set when the books must be recalculated. */
	public boolean needsRecalc;

	/** A number the recalculation raises each time it runs. */
	public int getGeneration() {
		return count;
	}

	/** The books changed: a recalculation is needed. */
	public void invalidate() {
		needsRecalc = true;
		touched = false;
	}

	public BookUsage(BookImpl book) {
		books = (new BookImpl[] { book });
		touch();
	}
}
