package com.f1j.spreadsheet;

import com.quavivan.util.F1Exception;
import com.quavivan.util.IndexOwner;
import com.quavivan.util.ObjConst;

/**
 * The cell format table of a book. Entries 0 to 20 are the built-in formats; entry 15 is the
 * format of cells that have none of their own, entry 0 the Normal style.
 */
public class CellFormatTable extends IndexOwner
{
	static final int DEFAULT_FORMAT = 15;

	final BookImpl book;

	public CellFormatTable(BookImpl book)
	{
		super(FormatEntry.class, 4050);
		this.book = book;
	}

	/** The entry at index, or null for an empty slot or an index past the end. */
	public FormatEntry getFormat(int index)
	{
		// A negative index gives null too.
		return index >= 0 && index < getSize() ? (FormatEntry) get(index) : null;
	}

	/** The entry at index; an index with no entry is an error. */
	public FormatEntry getFormatChecked(int index) throws F1Exception
	{
		FormatEntry format = getFormat(index);
		if (format == null)
			ObjConst.throwError((short) 2);
		return format;
	}

	/** The format of cells without one of their own. */
	public FormatEntry getDefaultFormat()
	{
		FormatEntry format = getFormat(DEFAULT_FORMAT);
		// Falls back to entry 0 when slot 15 is empty.
		return format != null ? format : getFormat(0);
	}

	/** A copy of the table, as a book copy takes it (the copy stays a CellFormatTable). */
	public com.quavivan.util.Copyable clone(com.quavivan.util.CopyInfo info)
	{
		// The new table belongs to the same book; entries come over through copy with info.
		CellFormatTable table = new CellFormatTable(book);
		table.copy(this, info);
		return table;
	}

	/** Gives every entry its position as new index, so that a copy can map entries by index. */
	public void prepareIndexes()
	{
		// Empty slots are skipped; the others get their position, so index i maps to i.
		for (int i = 0; i < getSize(); i++)
		{
			FormatEntry format = getFormat(i);
			if (format != null)
				format.setNewIndex(i);
		}
	}
}
