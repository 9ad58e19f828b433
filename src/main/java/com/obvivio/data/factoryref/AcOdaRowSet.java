/*
 * Forwards each typed setter to the wrapped row set through invoke, all through one helper that
 * builds the parameter type list. A row is started with add and then filled column by column by
 * name.
 */
package com.obvivio.data.factoryref;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;

/**
 * A typed front for the rows of a structure or table parameter of a call statement; values are
 * set by column name on the current row.
 */
public class AcOdaRowSet extends AcOdaRef
{
	AcOdaRowSet(Object realOne, ClassLoader cl, boolean bSetContextClassLoader)
	{
		super("com.obvivio.data.factory.AcOdaRowSet", realOne, cl, bSetContextClassLoader);
	}

	/**
	 * Starts a new row.
	 */
	public void add() throws AcOdaException
	{
		invoke("add");
	}

	public void setString(String name, String value) throws AcOdaException
	{
		set("setString", String.class, name, value);
	}

	public void setInt(String name, int value) throws AcOdaException
	{
		set("setInt", int.class, name, Integer.valueOf(value));
	}

	public void setDouble(String name, double value) throws AcOdaException
	{
		set("setDouble", double.class, name, Double.valueOf(value));
	}

	public void setBigDecimal(String name, BigDecimal value) throws AcOdaException
	{
		set("setBigDecimal", BigDecimal.class, name, value);
	}

	public void setDate(String name, Date value) throws AcOdaException
	{
		set("setDate", Date.class, name, value);
	}

	public void setTime(String name, Time value) throws AcOdaException
	{
		set("setTime", Time.class, name, value);
	}

	public void setTimestamp(String name, Timestamp value) throws AcOdaException
	{
		set("setTimestamp", Timestamp.class, name, value);
	}

	private void set(String method, Class type, String name, Object value) throws AcOdaException
	{
		// The first type is always String for the column name and the second is the value's
		// declared type; for example, setDate passes String.class and Date.class.
		invoke(method, new Class[] { String.class, type }, new Object[] { name, value });
	}
}
