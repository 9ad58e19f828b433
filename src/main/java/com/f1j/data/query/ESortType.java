package com.f1j.data.query;

/**
 * The order a field or group is sorted in. The index of a sort type is also the number it is
 * stored with and its place in lists of sort names: 0 none, 1 ascending, 2 descending.
 */
public final class ESortType
{
	public static final ESortType None = new ESortType(0);
	public static final ESortType Ascending = new ESortType(1);
	public static final ESortType Descending = new ESortType(2);

	/**
	 * Kept in index order, so types[i].getIndex() == i.
	 */
	private static final ESortType[] types = { None, Ascending, Descending };

	private final int index;

	private ESortType(int index)
	{
		this.index = index;
	}

	/**
	 * The sort type of the index; an unknown index gives None.
	 */
	public static ESortType getSortType(int index)
	{
		// Zero, negative and too-large indexes all give None, so a stored number outside 0 to 2
		// reads as no sort.
		return index > 0 && index < types.length ? types[index] : None;
	}

	public int getIndex()
	{
		return index;
	}

	public boolean isAscending()
	{
		return this == Ascending;
	}

	public boolean isDescending()
	{
		return this == Descending;
	}

	public boolean isNoSort()
	{
		return this == None;
	}

	public boolean isSorting()
	{
		return this != None;
	}

	/**
	 * True when data in this order must be sorted again to be in the other order.
	 */
	public boolean shouldSort(ESortType other)
	{
		// Moving to None never needs a sort; ascending data asked for descending does, and the
		// same order does not.
		return other.isSorting() && other != this;
	}
}
