package com.f1j.data.handler;

import com.quavivan.util.Group;

import java.util.ArrayList;

/**
 * A handler of text data: the row the data starts on, and per column a name and the format its
 * values are read with.
 */
public abstract class Text extends Handler
{
	private int startRow;
	private final ArrayList columnNames = new ArrayList();
	private final ArrayList columnFormats = new ArrayList();

	protected Text(Group group)
	{
		super(group);
	}

	public void setStartRow(int startRow)
	{
		this.startRow = startRow;
	}

	public int getStartRow()
	{
		return startRow;
	}

	public void setColumnName(int column, String name)
	{
		set(columnNames, column, name);
	}

	public String getColumnName(int column)
	{
		return column < columnNames.size() ? (String) columnNames.get(column) : null;
	}

	public void setColumnDataFormat(int column, int format)
	{
		set(columnFormats, column, Integer.valueOf(format));
	}

	/**
	 * The format of the column's values; 0 (general) when none is set.
	 */
	public int getColumnDataFormat(int column)
	{
		Object format = column < columnFormats.size() ? columnFormats.get(column) : null;
		return format == null ? 0 : ((Integer) format).intValue();
	}

	private static void set(ArrayList list, int index, Object value)
	{
		while (list.size() <= index)
			list.add(null);
		list.set(index, value);
	}
}
