package com.obvivio.data.factoryref;

import java.util.Properties;

/**
 * A typed front for a connection of an ODA driver.
 */
public class AcOdaConnection extends AcOdaRef
{
	AcOdaConnection(Object realOne, ClassLoader cl, boolean bSetContextClassLoader)
	{
		super("com.obvivio.data.factory.AcOdaConnection", realOne, cl, bSetContextClassLoader);
	}

	public void open(Properties connectionProperties) throws AcOdaException
	{
		invoke("open", Properties.class, connectionProperties);
	}

	/**
	 * A statement of the type; a call statement (stored procedure) comes back as an
	 * AcOdaCallStatement.
	 */
	public AcOdaStatement createStatement(String statementType) throws AcOdaException
	{
		// The driver decides the statement's class; the front is picked from it below.
		Object statement = invoke("createStatement", String.class, statementType);
		Class callClass;
		try
		{
			callClass = getClass("com.obvivio.data.factory.AcOdaCallStatement");
		}
		catch (IllegalStateException e)
		{
			// a driver without call statements
			callClass = null;
		}
		// The test uses the class the driver's class loader gives, the class the driver's
		// statement is built from.
		if (callClass != null && callClass.isInstance(statement))
			return new AcOdaCallStatement(statement, getClassLoader(), needsSetContextClassLoader());
		// Any other statement, and every statement of a driver without call statements, gets the
		// plain front.
		return new AcOdaStatement("com.obvivio.data.factory.AcOdaStatement", statement, getClassLoader(), needsSetContextClassLoader());
	}

	public void close() throws AcOdaException
	{
		invoke("close");
	}
}
