package com.f1j.data.query;

/**
 * A table of a database as its metadata lists it: the name and the type (0 a table, 1 a view).
 */
public class TableSpec
{
	private final String name;
	private final int type;

	/**
	 * type is kept as given; nothing checks it is 0 or 1.
	 */
	public TableSpec(String name, int type)
	{
		this.name = name;
		this.type = type;
	}

	public String getName()
	{
		return name;
	}

	public int getType()
	{
		return type;
	}
}
