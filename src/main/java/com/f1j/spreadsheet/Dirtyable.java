package com.f1j.spreadsheet;

import com.quavivan.util.Element2;

/**
 * An entry of a selection that contributes a range of its own (a pivot table area, a report
 * band...). The selection marks it dirty when the selection changes and asks it to recompute
 * before the range is used.
 */
public interface Dirtyable extends Element2
{
	/**
	 * How the entry's range joins the selection: 0 none, 2 it replaces the plain range, any
	 * other value it is added to the list of ranges.
	 */
	short getKind();

	/** The range the entry stands for. */
	AreaSelection getOwnerSheet();

	/** Forgets the entry's range. */
	void clear();

	/** The selection changed: the range must be worked out again before it is used. */
	void markDirty();

	/** Works the range out again from the selection. */
	void recompute();

	/** The entry stopped being the current one: it tells its owner that it changed. */
	void touch();
}
