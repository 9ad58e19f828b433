/*
 * Keeps an ascending int array that grows as values are added, with binary search, insertion and
 * removal. Every lookup masks off the high bit before comparing, so a flagged value and the same
 * number without the flag count as one entry. The array may hold spare slots past count, and only
 * the first count slots are live.
 */
package com.f1j.spreadsheet;

/**
 * An ascending list of ints (page breaks by row or column). A value may carry the high bit as a
 * flag; the order is kept on the value without it.
 */
public class SortedIntList
{
	private int[] values;
	private int count;

	public SortedIntList(int[] initial)
	{
		values = initial == null ? new int[4] : initial.clone();
		count = initial == null ? 0 : initial.length;
		java.util.Arrays.sort(values, 0, count);
	}

	public int size()
	{
		return count;
	}

	public int get(int index)
	{
		return values[index];
	}

	private int find(int value)
	{
		int lo = 0, hi = count - 1;
		while (lo <= hi)
		{
			int mid = (lo + hi) >>> 1;
			int v = values[mid] & Integer.MAX_VALUE;
			if (v < value)
				lo = mid + 1;
			else if (v > value)
				hi = mid - 1;
			else
				return mid;
		}
		// When the value is not found, the insertion point lo is returned as -(lo + 1), which is
		// negative even for lo 0. For example, 5 in {2, 7} ends with lo 1 and returns -2.
		return -(lo + 1);
	}

	/** Adds the value unless it is there already. */
	public void addBreak(int value)
	{
		int i = find(value & Integer.MAX_VALUE);
		if (i >= 0)
			return;
		i = -i - 1;
		if (count == values.length)
			values = java.util.Arrays.copyOf(values, count * 2 + 1);
		System.arraycopy(values, i, values, i + 1, count - i);
		values[i] = value;
		count++;
	}

	public boolean removeBreak(int value)
	{
		int i = find(value & Integer.MAX_VALUE);
		if (i < 0)
			return false;
		System.arraycopy(values, i + 1, values, i, count - i - 1);
		count--;
		return true;
	}

	public boolean contains(int value)
	{
		return find(value & Integer.MAX_VALUE) >= 0;
	}

	/** The smallest stored value not below value (with its flag bit), or -1 when there is none. */
	public int ceiling(int value)
	{
		int i = find(value);
		if (i < 0)
			i = -i - 1;
		return i < count ? values[i] : -1;
	}

	/** The break at or before index (without its flag bit), or -1 when there is none. */
	public int nearestBreak(int index)
	{
		int i = find(index);
		if (i < 0)
			i = -i - 2;
		return i >= 0 ? values[i] & Integer.MAX_VALUE : -1;
	}

	public void clear()
	{
		count = 0;
	}

	public int[] toArray()
	{
		return java.util.Arrays.copyOf(values, count);
	}
}
