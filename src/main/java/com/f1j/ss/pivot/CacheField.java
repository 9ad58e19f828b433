package com.f1j.ss.pivot;

import java.util.ArrayList;

/**
 * One field of the pivot cache: its distinct items and, per source record, the index of the item
 * the record holds. A calculated field holds no records; its values come from its formula.
 */
public class CacheField extends com.quavivan.util.IndexObj
{
	private final ArrayList<CacheItem>	items			= new ArrayList<CacheItem>();
	/**
	 * Grows by doubling in addRecord; only the first recordCount entries are records.
	 */
	private int[]						recordItems		= new int[16];
	private int							recordCount;
	private boolean						calculated;
	private String						name;

	public CacheField(int newIndex, boolean calculated)
	{
		setNewIndex(newIndex);
		this.calculated = calculated;
	}

	/** Returns the position of this field in the cache after fields were reordered. */
	/** The field's name: the text of its column's header cell. */
	public String getName()
	{
		return (name);
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Forgets the records, before the source is read again; the items keep their indexes, so the
	 * pivot items that name them (hidden, moved) keep standing for the same values.
	 */
	public void clear()
	{
		// The array keeps its size and old content; the count alone marks the records gone.
		recordCount = 0;
	}

	/** Index of the item of a record. */
	public int getRecordItem(int record)
	{
		// record must be below getRecordCount(); unlike getValue, nothing is checked here.
		return (recordItems[record]);
	}

	public boolean isCalculated()
	{
		return (calculated);
	}

	public int getCacheItemCount()
	{
		return (items.size());
	}

	public CacheItem getCacheItem(int index)
	{
		return (items.get(index));
	}

	/** Returns the index of the item equal to value, adding it when not yet present. */
	public int addItem(CacheValue value)
	{
		// A linear search by equals, so each added record costs up to the item count in
		// comparisons.
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).getValue().equals(value))
				return (i);
		}
		// New items go to the end, so the indexes of existing items never change.
		items.add(new CacheItem(value));
		return (items.size() - 1);
	}

	/** Appends one source record holding value. */
	/** Index of the item equal to the value, -1 if none. */
	public int indexOf(CacheValue value)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (items.get(i).getValue().equals(value))
				return (i);
		}
		return (-1);
	}

	public void addRecord(CacheValue value)
	{
		// e.g. the 17th record doubles 16 slots to 32.
		if (recordCount == recordItems.length)
			recordItems = java.util.Arrays.copyOf(recordItems, recordCount * 2);
		// Stores the item index, not the value; records with equal values share one item.
		recordItems[recordCount++] = addItem(value);
	}

	public int getRecordCount()
	{
		return (recordCount);
	}

	/** Returns the value the given source record holds in this field; blank past the last record. */
	public CacheValue getValue(int record)
	{
		// A negative or past-the-end record gives the shared blank instead of an exception.
		if ((record < 0) || (record >= recordCount))
			return (BlankValue.BLANK);
		return (items.get(recordItems[record]).getValue());
	}
}
