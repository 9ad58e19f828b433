package com.f1j.spreadsheet;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.ElementBase;
import com.quavivan.util.Group;

/**
 * The sheets and the areas of a selection, with the three header flags (row headers, column
 * headers, the top-left corner). The same areas apply on every sheet of the list.
 */
public abstract class SheetAreaList extends ElementBase
{
	private final Group group;
	/**
	 * Both arrays start with one slot and double when full (1, 2, 4 ...). The counts give the used
	 * length, and slots past them are null.
	 */
	private SheetImpl[] sheets = new SheetImpl[1];
	private int sheetCount;
	private AreaRef[] areas = new AreaRef[1];
	private int areaCount;
	private boolean rowHeader;
	private boolean colHeader;
	private boolean topLeftHeader;
	private int lockCount;

	protected SheetAreaList(Group group)
	{
		this.group = group;
	}

	public Group getGroup()
	{
		return group;
	}

	public void copyFrom(Copyable other, CopyInfo info)
	{
		// other must be a SheetAreaList. Sheets go through includeSheet, so duplicates are
		// dropped. Areas are rebuilt as new AreaRefs, and lockCount is not copied.
		SheetAreaList list = (SheetAreaList) other;
		clearSheets();
		for (int i = 0; i < list.sheetCount; i++)
			includeSheet(list.sheets[i]);
		clearAreas();
		for (int i = 0; i < list.areaCount; i++)
		{
			AreaRef a = list.areas[i];
			appendArea(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2());
		}
		rowHeader = list.rowHeader;
		colHeader = list.colHeader;
		topLeftHeader = list.topLeftHeader;
	}

	public int sheetCount()
	{
		return sheetCount;
	}

	public SheetImpl sheetAt(int index)
	{
		return sheets[index];
	}

	/** Adds the sheet unless the list holds it already. */
	public void includeSheet(SheetImpl sheet)
	{
		// Sheets are compared by identity.
		for (int i = 0; i < sheetCount; i++)
			if (sheets[i] == sheet)
				return;
		if (sheetCount == sheets.length)
		{
			SheetImpl[] tmp = new SheetImpl[sheetCount * 2];
			System.arraycopy(sheets, 0, tmp, 0, sheetCount);
			sheets = tmp;
		}
		sheets[sheetCount++] = sheet;
	}

	public void deleteSheet(int index)
	{
		// index must be below sheetCount. Later sheets shift down one, and the freed last slot is
		// nulled.
		System.arraycopy(sheets, index + 1, sheets, index, sheetCount - index - 1);
		sheets[--sheetCount] = null;
	}

	public void clearSheets()
	{
		for (int i = 0; i < sheetCount; i++)
			sheets[i] = null;
		sheetCount = 0;
	}

	public int areaCount()
	{
		return areaCount;
	}

	public AreaRef areaAt(int index)
	{
		return areas[index];
	}

	/** The number of areas callers see; a selection that is not shown may report none. */
	public int getRangeCount()
	{
		return areaCount;
	}

	/** Area number index as callers see it. */
	public AreaRef getRange(int index)
	{
		return areas[index];
	}

	public void appendArea(int row1, int col1, int row2, int col2)
	{
		if (areaCount == areas.length)
		{
			AreaRef[] tmp = new AreaRef[areaCount * 2];
			System.arraycopy(areas, 0, tmp, 0, areaCount);
			areas = tmp;
		}
		// Corners are stored as given; only includeArea puts them in order.
		areas[areaCount++] = new AreaRef(row1, col1, row2, col2);
	}

	/** Adds the range as a new area, its corners put in order. */
	public void includeArea(CellRange range)
	{
		// A range with rows 5 to 2 and columns 3 to 1 becomes the area (2, 1, 5, 3).
		appendArea(Math.min(range.getRow1(), range.getRow2()), Math.min(range.getCol1(), range.getCol2()),
				Math.max(range.getRow1(), range.getRow2()), Math.max(range.getCol1(), range.getCol2()));
	}

	/** Copies area number index into target. */
	public void copyArea(int index, CellRange target)
	{
		target.set(areas[index]);
	}

	public void deleteArea(int index)
	{
		// index must be below areaCount. Later areas shift down one, and the freed slot is nulled.
		System.arraycopy(areas, index + 1, areas, index, areaCount - index - 1);
		areas[--areaCount] = null;
	}

	public void clearAreas()
	{
		for (int i = 0; i < areaCount; i++)
			areas[i] = null;
		areaCount = 0;
	}

	public boolean isRowHeader()
	{
		return rowHeader;
	}

	public void setRowHeader(boolean selected)
	{
		rowHeader = selected;
	}

	public boolean isColHeader()
	{
		return colHeader;
	}

	public void setColHeader(boolean selected)
	{
		colHeader = selected;
	}

	public boolean isTopLeftHeader()
	{
		return topLeftHeader;
	}

	public void setTopLeftHeader(boolean selected)
	{
		topLeftHeader = selected;
	}

	/** Locks the group for the time the selection is read or changed; calls nest. */
	public void lockSelection()
	{
		// Every call takes the group lock and must be matched by one unlockSelection. With no
		// group, only the count changes.
		if (group != null)
			group.getLock();
		lockCount++;
	}

	public void unlockSelection()
	{
		lockCount--;
		if (group != null)
			group.releaseLock();
	}
}
