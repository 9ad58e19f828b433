package com.f1j.ss.pivot;

import java.util.ArrayList;

/**
 * The distinct values of a field, with flags telling which kinds of value occur and the grouping
 * set on the field.
 */
public class PivotValueList
{
	private final ArrayList<CacheValue>	items	= new ArrayList<CacheValue>();
	private int							entryCount;
	private boolean						hasText;
	private boolean						hasLogicals;
	private boolean						hasBlanks;
	private boolean						hasErrors;
	private boolean						hasNumbers;
	private boolean						wholeNumbers;
	private ValueGrouping				grouping;

	public void ensureCapacity(int capacity)
	{
		items.ensureCapacity(capacity);
	}

	/** Adds a value; when unique is set, a value already in the list is not added again. */
	private void add(CacheValue value, boolean unique)
	{
		// The entry count grows even when a repeat is skipped, so getEntryCount is never below
		// getItemCount. Repeats are found by equals in one linear scan over the list per unique
		// add.
		entryCount++;
		if (unique && items.contains(value))
			return;
		items.add(value);
	}

	public void addBlank(boolean unique)
	{
		add(BlankValue.BLANK, unique);
	}

	public void addNumber(double value, boolean unique)
	{
		add(new DoubleValue(value), unique);
	}

	/** Returns the number of values added, repeats included. */
	public int getEntryCount()
	{
		return (entryCount);
	}

	public int getItemCount()
	{
		return (items.size());
	}

	public CacheValue getItem(int index)
	{
		return (items.get(index));
	}

	/**
	 * Only the values and the entry count are reset; the kind flags and the grouping stay.
	 */
	public void clearItems()
	{
		items.clear();
		entryCount = 0;
	}

	/**
	 * The kind flags are set by the caller; adding or clearing values never changes them.
	 */
	public void setHasText(boolean hasText)
	{
		this.hasText = hasText;
	}

	public void setHasLogicals(boolean hasLogicals)
	{
		this.hasLogicals = hasLogicals;
	}

	public void setHasBlanks(boolean hasBlanks)
	{
		this.hasBlanks = hasBlanks;
	}

	public void setHasErrors(boolean hasErrors)
	{
		this.hasErrors = hasErrors;
	}

	public void setHasNumbers(boolean hasNumbers)
	{
		this.hasNumbers = hasNumbers;
	}

	public void setWholeNumbers(boolean wholeNumbers)
	{
		this.wholeNumbers = wholeNumbers;
	}

	public boolean hasText()
	{
		return (hasText);
	}

	public boolean hasLogicals()
	{
		return (hasLogicals);
	}

	public boolean hasBlanks()
	{
		return (hasBlanks);
	}

	public boolean hasErrors()
	{
		return (hasErrors);
	}

	public boolean hasNumbers()
	{
		return (hasNumbers);
	}

	public boolean isWholeNumbers()
	{
		return (wholeNumbers);
	}

	public ValueGrouping getGrouping()
	{
		return (grouping);
	}

	/** Takes the grouping away. */
	public void clearGrouping()
	{
		grouping = null;
	}

	/**
	 * This replaces any earlier grouping, a chain of date groupings included.
	 */
	public void setNumericGrouping(boolean defaultStart, boolean defaultEnd, double startValue,
			double endValue, double increment)
	{
		grouping = new ValueGrouping(defaultStart, defaultEnd, startValue, endValue, increment);
	}

	/**
	 * Sets a date grouping for each date type whose bit is set in bits. The first type is kept
	 * here; each further type is chained on a new list linked from the previous grouping.
	 */
	public void setDateGrouping(int bits, boolean defaultStart, boolean defaultEnd, double startValue,
			double endValue, double increment)
	{
		// The earlier grouping is dropped first, so bits of 0 leave the list ungrouped. Types are
		// numbered from 1: with the bits of indexes 0 and 2 set, this list gets type 1 and a new
		// list, linked from that grouping, gets type 3.
		grouping = null;
		PivotValueList list = this;
		DateGrouping previous = null;
		for (int i = 0; i < DateGrouping.typeBits.length; i++)
		{
			if ((bits & DateGrouping.typeBits[i]) == 0)
				continue;
			DateGrouping g = new DateGrouping(i + 1, defaultStart, defaultEnd, startValue, endValue,
					increment);
			if (previous != null)
			{
				list = new PivotValueList();
				previous.setNextList(list);
			}
			list.grouping = g;
			previous = g;
		}
	}
}
