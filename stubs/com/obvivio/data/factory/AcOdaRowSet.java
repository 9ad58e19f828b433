/*
 * STAND-IN, not the product: part of a small replacement of the ODA runtime (AcOdaFactory.jar) that
 * ships outside this product. The rows of a structure (one row) or table parameter of a call
 * statement; values are set by member name on the row add started last.
 */
package com.obvivio.data.factory;

import com.obvivio.oda.OdaException;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AcOdaRowSet
{
	private final boolean m_table;
	private final List m_rows = new ArrayList();
	/** SQL type name of each member, in the order first set. */
	private final Map m_types = new LinkedHashMap();

	AcOdaRowSet(boolean table)
	{
		m_table = table;
	}

	public void add()
	{
		m_rows.add(new HashMap());
	}

	public void setString(String name, String value) throws OdaException
	{
		set(name, "VARCHAR", value);
	}

	public void setInt(String name, int value) throws OdaException
	{
		set(name, "INTEGER", Integer.valueOf(value));
	}

	public void setDouble(String name, double value) throws OdaException
	{
		set(name, "DOUBLE", Double.valueOf(value));
	}

	public void setBigDecimal(String name, BigDecimal value) throws OdaException
	{
		set(name, "DECIMAL", value);
	}

	public void setDate(String name, Date value) throws OdaException
	{
		set(name, "DATE", value == null || value instanceof java.sql.Date ? value : new java.sql.Date(value.getTime()));
	}

	public void setTime(String name, Time value) throws OdaException
	{
		set(name, "TIME", value);
	}

	public void setTimestamp(String name, Timestamp value) throws OdaException
	{
		set(name, "TIMESTAMP", value);
	}

	private void set(String name, String type, Object value) throws OdaException
	{
		if (m_rows.isEmpty())
			throw new OdaException("no row: add starts one");
		m_types.put(name, type);
		((Map) m_rows.get(m_rows.size() - 1)).put(name, value);
	}

	boolean isTable()
	{
		return m_table;
	}

	Iterable members()
	{
		return m_types.keySet();
	}

	String typeOf(String member)
	{
		return (String) m_types.get(member);
	}

	/** The member's value in each row, in row order (null where a row did not set it). */
	Object[] values(String member)
	{
		Object[] values = new Object[m_rows.size()];
		for (int i = 0; i < values.length; i++)
			values[i] = ((Map) m_rows.get(i)).get(member);
		return values;
	}
}
