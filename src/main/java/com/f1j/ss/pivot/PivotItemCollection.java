package com.f1j.ss.pivot;

import com.quavivan.util.ElementBase;

/**
 * The source values of a field kept by kind (the numeric collection keeps numbers and blanks):
 * values are added one by one, read back as item values, and handed to a value list with the
 * list's display flags.
 */
public abstract class PivotItemCollection extends ElementBase {
	/** Adds an empty value. */
	protected abstract void clearItem();

	/**
	 * clearItem adds the empty value, so getItemCount counts blanks as well as numbers.
	 */
	protected abstract void addValue(double value);

	/** Puts the values into the list; false when they do not fit. */
	protected abstract boolean populateItems(PivotValueList list, boolean overwriteExisting);

	/**
	 * index runs from 0 to getItemCount() - 1.
	 */
	protected abstract PivotItemBase getItem(int index);

	protected abstract int getItemCount();

	protected abstract void removeItem(int index);

	/** Sets the list's flags (has numbers, blanks, ...) from the values kept. */
	protected abstract void applyDisplayFlags(PivotValueList list);
}
