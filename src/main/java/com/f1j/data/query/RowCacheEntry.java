/*
 * Caches the rows of a query result in one sorting model's order, filled by RowListener callbacks
 * from a RowNotifyingCursor. The first row after a completed pass starts a new list, and onClose
 * sorts it and raises valid. An entry can also start from another entry's rows through linkTo, or
 * from rows read back by loadRows. write stores rows in the kind-tagged layout that loadRows
 * expects. The modified flag records whether the rows changed since the last intact load or write.
 */
package com.f1j.data.query;

import com.f1j.spreadsheet.BookReader;
import com.quavivan.util.DataWriter;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.Obj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * The rows of a query's result kept in the order of one sorting model. The entry listens to the
 * cache's row cursor: the rows of a refresh are collected as they pass and sorted when the cursor
 * closes. An entry linked to another takes that entry's rows in its own order. The rows can be
 * saved with the book and read back.
 */
public class RowCacheEntry extends Obj implements QueryEntry, RowListener
{
	private final Group group;
	private RowNotifyingCursor cursor;
	private SortingModel2 model;
	private RowCacheEntry linked;
	private ArrayList rows = new ArrayList();
	private QueryMetaData metaData;
	/**
	 * Set once a cursor pass has closed or intact rows were loaded. While it is set, the next
	 * onRow starts a new list, and isValid also needs dirty to be off.
	 */
	private boolean valid;
	private boolean changed;
	private boolean dirty;
	private boolean modified;

	public RowCacheEntry(Group group)
	{
		this.group = group;
	}

	public RowCacheEntry(Group group, RowNotifyingCursor cursor)
	{
		this(group);
		setCursor(cursor);
	}

	/**
	 * With loaded, the entry is made for rows read from a file rather than for a cursor's rows;
	 * it listens to the cursor for later refreshes all the same.
	 */
	public RowCacheEntry(Group group, RowNotifyingCursor cursor, boolean loaded)
	{
		this(group, cursor);
		// An entry made for a cursor starts as modified, and one made for loaded rows does not.
		modified = !loaded;
	}

	public void setCursor(RowNotifyingCursor cursor)
	{
		// Detaches from the previous cursor first, so rows from it stop arriving here.
		if (this.cursor != null)
			this.cursor.removeRowListener(this);
		this.cursor = cursor;
		if (cursor != null)
			cursor.addRowListener(this);
	}

	public void initModel(SortingModel2 model, RowCacheEntry adviceEntry)
	{
		this.model = model;
		// Linking an entry to itself is skipped.
		if (adviceEntry != null && adviceEntry != this)
			linkTo(adviceEntry);
		sort();
	}

	/**
	 * The entry takes the rows of the other entry, in its own order.
	 */
	public void linkTo(RowCacheEntry other)
	{
		linked = other;
		// Copies the list, so sorting here does not reorder the other entry's rows.
		rows = new ArrayList(other.rows);
		metaData = other.metaData;
		valid = other.valid;
		sort();
	}

	public SortingModel2 getModel()
	{
		return model;
	}

	public void setSortingInfo(SortingModelInfo info)
	{
		if (model instanceof SortingModelImpl)
			((SortingModelImpl) model).setInfo(info);
		sort();
	}

	private void sort()
	{
		// Sorts only with a SortingModelImpl whose info names at least one sort key, and only with
		// two or more rows. Otherwise the rows stay in arrival order.
		if (model instanceof SortingModelImpl && model.getInfo() != null && model.getInfo().getSortCount() > 0 && rows.size() > 1)
			Collections.sort(rows, ((SortingModelImpl) model).getComparator());
	}

	public void onRow(QueryRow2 row)
	{
		if (valid)
		{
			rows = new ArrayList();
			valid = false;
		}
		rows.add(row);
		metaData = row.getMetaData();
		modified = true;
	}

	public void onClose()
	{
		// If valid is still set, no row arrived since the last close, so an empty pass empties the
		// cache and marks it modified.
		if (valid)
		{
			rows = new ArrayList();
			modified = true;
		}
		sort();
		valid = true;
		dirty = false;
		if (linked != null && linked.rows != rows)
			linked = null;
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public QueryRow2 getRow(int index)
	{
		return (QueryRow2) rows.get(index);
	}

	public QueryMetaData getMetaData()
	{
		return metaData;
	}

	public boolean isModified()
	{
		return modified;
	}

	public void setChanged(boolean changed)
	{
		this.changed = changed;
	}

	public boolean isChanged()
	{
		return changed;
	}

	public boolean isValid()
	{
		return valid && !dirty;
	}

	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public QueryCacheType getType()
	{
		return QueryCacheType.getH4Type();
	}

	public Object clone()
	{
		RowCacheEntry copy = new RowCacheEntry(group, cursor);
		copy.model = model;
		copy.rows = new ArrayList(rows);
		copy.metaData = metaData;
		copy.valid = valid;
		copy.changed = changed;
		copy.dirty = dirty;
		copy.modified = modified;
		return copy;
	}

	public void load(BookReader reader, QueryMetaData metaData, boolean intact) throws Exception
	{
		loadRows(reader, metaData, intact);
	}

	/**
	 * Reads rows written by write: the row count, then for each value a kind (0 none, 1 number,
	 * 2 text, 3 logical, 4 date) and the value. The rows are kept only when the stored data is
	 * intact.
	 */
	public void loadRows(BookReader reader, QueryMetaData metaData, boolean intact) throws Exception
	{
		int count = reader.readInt();
		int fields = metaData == null ? 0 : metaData.getFieldCount();
		RowBuilder builder = QueryRow.createRow(metaData);
		// Math.max keeps the capacity from going negative when the count is negative, and such a
		// count reads no rows.
		ArrayList loaded = new ArrayList(Math.max(count, 0));
		for (int r = 0; r < count; r++)
		{
			for (int c = 0; c < fields; c++)
			{
				switch (reader.readByte())
				{
				case 1:
					builder.setDouble(c, reader.readDouble());
					break;
				case 2:
					builder.setString(c, reader.readString());
					break;
				case 3:
					builder.setBoolean(c, reader.readByte() != 0);
					break;
				case 4:
					builder.setDate(c, new Date(reader.readLong()));
					break;
				default:
					builder.clearValue(c);
				}
			}
			loaded.add(builder.take());
		}
		// When the data is not intact the rows are still read, so the reader moves past them, but
		// the current rows, metadata and flags stay as they were.
		if (intact)
		{
			rows = loaded;
			this.metaData = metaData;
			valid = true;
			modified = false;
			sort();
		}
	}

	public void write(DataWriter writer) throws Exception
	{
		writer.writeInt(rows.size());
		// The field count comes from the metadata, not the rows. With no metadata only the row
		// count is written, which matches loadRows reading no values per row.
		int fields = metaData == null ? 0 : metaData.getFieldCount();
		for (int r = 0; r < rows.size(); r++)
		{
			QueryRow2 row = (QueryRow2) rows.get(r);
			for (int c = 0; c < fields; c++)
			{
				QueryValue value = row.getValue(c);
				// The tests run in this order, so a DateValue is tagged 4 before the boolean and
				// numeric checks. Anything left over is written as text through asString.
				if (value == null || value.isNull())
					writer.writeByte((byte) 0);
				else if (value instanceof DateValue)
				{
					writer.writeByte((byte) 4);
					writer.writeLong(((DateValue) value).asDate().getTime());
				}
				else if (value.isBoolean())
				{
					writer.writeByte((byte) 3);
					writer.writeByte((byte) (value.asBoolean() ? 1 : 0));
				}
				else if (value.isNumeric())
				{
					writer.writeByte((byte) 1);
					writer.writeDouble(value.asDouble());
				}
				else
				{
					writer.writeByte((byte) 2);
					writer.writeString(value.asString(group));
				}
			}
		}
		modified = false;
	}
}
