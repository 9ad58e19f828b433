/*
 * Exposes a result-set object from the separately loaded ODA factory code through same-named
 * methods, each forwarding by name to that object via invoke and casting or unboxing the reply to
 * a Java type.
 */
package com.obvivio.data.factoryref;

import java.util.Date;

public class AcOdaResultSet extends AcOdaRef
{

	AcOdaResultSet (Object realOne, ClassLoader cl, boolean bSetContextClassLoader)
	{
		super("com.obvivio.data.factory.AcOdaResultSet", realOne, cl, bSetContextClassLoader);
	}

	public boolean next() throws AcOdaException
	{
		return ((Boolean)invoke("next")).booleanValue();
	}

	public void close() throws AcOdaException
	{
		invoke("close");
	}

	public boolean wasNull() throws AcOdaException
	{
		return ((Boolean)invoke("wasNull")).booleanValue();
	}

	/**
	 * The argument type is int.class so getMethod matches a primitive int parameter; reflection
	 * unwraps the boxed Integer on the call.
	 */
	public int getInt(int columnIndex) throws AcOdaException
	{
		return ((Integer)invoke("getInt", int.class, new Integer(columnIndex))).intValue();
	}

	public double getDouble(int columnIndex) throws AcOdaException
	{
		return ((Double)invoke("getDouble", int.class, new Integer(columnIndex))).doubleValue();
	}

	public String getString(int columnIndex) throws AcOdaException
	{
		return (String)invoke("getString", int.class, new Integer(columnIndex));
	}

	public Date getDate(int columnIndex) throws AcOdaException
	{
		// The reply is cast to java.util.Date, so a reply of any other type throws
		// ClassCastException.
		return (Date)invoke("getDate", int.class, new Integer(columnIndex));
	}

	public Date getTime(int columnIndex) throws AcOdaException
	{
		return (Date)invoke("getTime", int.class, new Integer(columnIndex));
	}

	public Date getTimestamp(int columnIndex) throws AcOdaException
	{
		return (Date)invoke("getTimestamp", int.class, new Integer(columnIndex));
	}
}
