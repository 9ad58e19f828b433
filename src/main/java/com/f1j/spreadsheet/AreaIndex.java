package com.f1j.spreadsheet;

import java.util.ArrayList;

/**
 * Objects of a sheet kept by the block of cells they cover (merged areas, drawing anchors), each
 * under a kind. A query gives the objects of one kind (any kind for null) whose block meets a
 * block of cells.
 */
public class AreaIndex
{
	/**
	 * The three lists run in parallel: entry i of each belongs to one item, so every change must
	 * touch all three at the same index.
	 */
	private final ArrayList items = new ArrayList();
	private final ArrayList areas = new ArrayList();
	private final ArrayList kinds = new ArrayList();

	public void add(Object item, Object kind, CellRange area)
	{
		items.add(item);
		kinds.add(kind);
		areas.add(area);
	}

	public void remove(Object item)
	{
		// Only the first entry equal to the item is removed; an item added twice keeps its other
		// entry.
		int i = items.indexOf(item);
		if (i >= 0)
		{
			items.remove(i);
			kinds.remove(i);
			areas.remove(i);
		}
	}

	public void clear()
	{
		items.clear();
		kinds.clear();
		areas.clear();
	}

	public int size()
	{
		return items.size();
	}

	public Object get(int i)
	{
		return items.get(i);
	}

	public Query query(Object kind, int row1, int col1, int row2, int col2)
	{
		ArrayList found = new ArrayList();
		for (int i = 0; i < items.size(); i++)
			if ((kind == null || kind.equals(kinds.get(i))) && ((CellRange) areas.get(i)).intersects(row1, col1, row2, col2))
				found.add(items.get(i));
		return new Query(found);
	}

	/**
	 * The objects a query found; they were taken when the query was made, so the index may change
	 * while they are walked.
	 */
	public static class Query
	{
		private final ArrayList found;
		private int next;

		Query(ArrayList found)
		{
			this.found = found;
		}

		public boolean hasNext()
		{
			return found != null && next < found.size();
		}

		public Object next()
		{
			return found.get(next++);
		}

		/** Starts the walk again from the first object. */
		public void rewind()
		{
			next = 0;
		}

		public void close()
		{
			// Moves past the end so hasNext reports false; rewind starts over.
			next = found == null ? 0 : found.size();
		}
	}
}
