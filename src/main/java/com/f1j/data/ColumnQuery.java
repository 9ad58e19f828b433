package com.f1j.data;

import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.QueryRow2;
import com.f1j.data.query.QueryValue;
import com.f1j.data.query.QueryValue2;
import com.quavivan.util.F1Exception;

/**
 * Reads the value of one named column from query rows. The column's index is found by name in
 * the rows' fields and kept while the rows have the same fields.
 */
public class ColumnQuery
{
	private final String column;
	private QueryMetaData fields;
	/**
	 * Negative when the column was not found or the rows had no metadata.
	 */
	private int index = -1;

	public ColumnQuery(String column)
	{
		this.column = column;
	}

	public String getColumn()
	{
		return column;
	}

	/**
	 * The value of the column in the row; the null value when the row has no such column.
	 */
	public QueryValue2 createQuery(QueryRow2 row) throws F1Exception
	{
		QueryMetaData md = row.getMetaData();
		// Metadata is compared by identity, so rows sharing one metadata object cost one lookup,
		// and each new object causes a new one.
		if (md != fields)
		{
			fields = md;
			// With no metadata, every row reads as the null value.
			index = md == null ? -1 : md.findFieldName(column);
		}
		return index < 0 ? QueryValue.getNull() : row.getCell(index);
	}
}
