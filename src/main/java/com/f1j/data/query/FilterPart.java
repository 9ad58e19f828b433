package com.f1j.data.query;

/**
 * A parameter of a query filter: the name it refers to ({name} in the filter's text, which
 * becomes a placeholder in the SQL), bound to the column, field and SQL type of the filter once
 * the SQL is built.
 */
public class FilterPart
{
	private final String reference;
	private String column;
	/**
	 * -1 until bind gives the field.
	 */
	private int fieldIndex = -1;
	private int sqlType;

	public FilterPart(String reference)
	{
		this.reference = reference;
	}

	public String getReference()
	{
		return reference;
	}

	/**
	 * Called once the SQL is built. Before that, column is null and sqlType is 0.
	 */
	public void bind(String column, int fieldIndex, int sqlType)
	{
		this.column = column;
		this.fieldIndex = fieldIndex;
		this.sqlType = sqlType;
	}

	public String getColumn()
	{
		return column;
	}

	public int getFieldIndex()
	{
		return fieldIndex;
	}

	public int getSqlType()
	{
		return sqlType;
	}
}
