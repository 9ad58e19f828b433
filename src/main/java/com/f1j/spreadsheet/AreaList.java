package com.f1j.spreadsheet;

/**
 * An ordered list of areas, optionally on one sheet.
 */
public class AreaList
{
	public SheetImpl sheet;
	/**
	 * Starts with room for four areas; add doubles the array when it is full.
	 */
	private AreaRef[] areas = new AreaRef[4];
	private int count;

	public AreaList()
	{
	}

	public AreaList(SheetImpl sheet)
	{
		this.sheet = sheet;
	}

	public int size()
	{
		return count;
	}

	public AreaRef get(int index)
	{
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException(String.valueOf(index));
		return areas[index];
	}

	/** Appends a copy of the range. */
	public void add(CellRange range)
	{
		if (count == areas.length)
		{
			AreaRef[] tmp = new AreaRef[count * 2];
			System.arraycopy(areas, 0, tmp, 0, count);
			areas = tmp;
		}
		areas[count++] = new AreaRef(range);
	}

	/** Copies area number index into target. */
	public void copyArea(int index, CellRange target)
	{
		target.set(get(index));
	}

	public void clear()
	{
		// Drops the references to the old areas; the array keeps its size.
		java.util.Arrays.fill(areas, 0, count, null);
		count = 0;
	}
}
