package com.obvivio.data.factoryref;

/**
 * A typed front for a call statement (stored procedure) of an ODA driver: structure and table
 * parameters get rows to fill, and each named result set can be read.
 */
public class AcOdaCallStatement extends AcOdaStatement
{
	AcOdaCallStatement(Object realOne, ClassLoader cl, boolean bSetContextClassLoader)
	{
		// Only the driver's class name differs from a plain statement.
		super("com.obvivio.data.factory.AcOdaCallStatement", realOne, cl, bSetContextClassLoader);
	}

	/**
	 * The row of the structure parameter of that name, to set its members on.
	 */
	public AcOdaRowSet setNewRow(String name) throws AcOdaException
	{
		// Each call wraps the returned object in a new front with this statement's class loader
		// and context class loader setting.
		return new AcOdaRowSet(invoke("setNewRow", String.class, name), getClassLoader(), needsSetContextClassLoader());
	}

	/**
	 * The rows of the table parameter of that name; add starts each row.
	 */
	public AcOdaRowSet setNewRowSet(String name) throws AcOdaException
	{
		return new AcOdaRowSet(invoke("setNewRowSet", String.class, name), getClassLoader(), needsSetContextClassLoader());
	}

	/**
	 * The result set of that name, for a call that returns more than one.
	 */
	public AcOdaResultSet getResultSet(String name) throws AcOdaException
	{
		return new AcOdaResultSet(invoke("getResultSet", String.class, name), getClassLoader(), needsSetContextClassLoader());
	}
}
