package com.f1j.spreadsheet;

import com.quavivan.util.IndexObj;

/**
 * A reference record read from a file: the book (empty for this book) and sheet it points at,
 * its kind, the supporting-book entry and sheet index it resolves to, and the map from the
 * record's external name numbers to the supporting book's name table.
 */
public class SheetNameRef extends IndexObj
{
	/** The record kind (2 and 4 are self references, 58 an add-in). */
	public int type;
	public String bookName = "";
	public int sheetNumber;
	public int supBookIndex;
	public int sheetIndex;
	/**
	 * Only the first nameCount entries are in use.
	 */
	public short[] nameMap = new short[4];
	public int nameCount;

	/** Makes room for one more external name; its slot is nameMap[nameCount - 1]. */
	public void addNameSlot()
	{
		// A full map doubles (4, 8, 16...) and keeps its first nameCount entries; the new slot
		// starts at 0.
		if (nameCount == nameMap.length)
		{
			short[] tmp = new short[nameMap.length * 2];
			System.arraycopy(nameMap, 0, tmp, 0, nameCount);
			nameMap = tmp;
		}
		nameCount++;
	}
}
