/*
 * Wraps a driver statement held in another class loader. Each public method passes its arguments
 * to invoke with explicit parameter types, and where a result comes back, wraps it in the matching
 * typed front with the same class loader and context flag. The setters mirror those of AcOdaRowSet
 * but address input parameters by name. The wrapper does not check call order; the driver's
 * statement receives the calls exactly as they are made.
 */
package com.obvivio.data.factoryref;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Properties;

/**
 * A typed front for a statement of an ODA driver: prepared from a command, its input
 * parameters set by name, executed, and its result set read.
 */
public class AcOdaStatement extends AcOdaRef
{
	/**
	 * The real class name is a parameter so that AcOdaCallStatement can name its own class while
	 * reusing these methods.
	 */
	AcOdaStatement(String realOneClassName, Object realOne, ClassLoader cl, boolean bSetContextClassLoader)
	{
		super(realOneClassName, realOne, cl, bSetContextClassLoader);
	}

	public void setPropertyInfo(Properties properties) throws AcOdaException
	{
		invoke("setPropertyInfo", Properties.class, properties);
	}

	public void prepare(String command) throws AcOdaException
	{
		invoke("prepare", String.class, command);
	}

	public boolean execute() throws AcOdaException
	{
		// The returned object is cast to Boolean, so a driver method returning anything else fails
		// here with ClassCastException.
		return ((Boolean) invoke("execute")).booleanValue();
	}

	public AcOdaResultSet getResultSet() throws AcOdaException
	{
		return new AcOdaResultSet(invoke("getResultSet"), getClassLoader(), needsSetContextClassLoader());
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
		invoke(method, new Class[] { String.class, type }, new Object[] { name, value });
	}

	public void close() throws AcOdaException
	{
		invoke("close");
	}
}
