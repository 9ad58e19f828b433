package com.f1j.chart;

import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidArgumentException;

import java.util.ArrayList;

/**
 * The user's list of saved charts (user-defined chart types): each entry keeps a copy of a chart
 * with a name and a description. Adds and removals are pending until commit; the committed list
 * is shared by every list of the session.
 */
public class ChartUserFileList
{
	/** The committed entries, each an Object[] {ChartFileEntry, description}. */
	private static final ArrayList committed = new ArrayList();

	private final ChartModel source;
	private final ArrayList entries;

	/**
	 * A list whose new entries copy the chart of the model given.
	 */
	public ChartUserFileList(ChartModel source)
	{
		this.source = source;
		synchronized (committed)
		{
			// Each list starts from a copy of the committed list, but the entry arrays themselves
			// are shared.
			entries = new ArrayList(committed);
		}
	}

	public int size() throws F1Exception
	{
		return entries.size();
	}

	private Object[] get(int index) throws F1Exception
	{
		// The index is checked here so that an out-of-range index throws InvalidArgumentException
		// rather than the list's own exception.
		if (index < 0 || index >= entries.size())
			throw new InvalidArgumentException();
		return (Object[]) entries.get(index);
	}

	public ChartFileEntry getEntry(int index) throws F1Exception
	{
		return (ChartFileEntry) get(index)[0];
	}

	public String getName(int index) throws F1Exception
	{
		return getEntry(index).getName();
	}

	public String getDescription(int index) throws F1Exception
	{
		return (String) get(index)[1];
	}

	/**
	 * Adds an entry holding a copy of the source chart as it is now.
	 */
	public void addEntry(String name, String description) throws F1Exception
	{
		// The entry keeps a duplicate, so later edits of the source chart leave it unchanged.
		ChartDocument copy = source.getDocument().duplicate();
		entries.add(new Object[] { new ChartFileEntry(name, copy), description });
	}

	public void removeEntry(int index) throws F1Exception
	{
		get(index);
		// get above checks the index, so nothing is removed when it is out of range.
		entries.remove(index);
	}

	/**
	 * Makes the pending adds and removals the committed list.
	 */
	public void commit() throws F1Exception
	{
		synchronized (committed)
		{
			// The committed list is replaced whole. Entries committed by another list since this
			// one was made are overwritten, and the last commit wins.
			committed.clear();
			committed.addAll(entries);
		}
	}
}
