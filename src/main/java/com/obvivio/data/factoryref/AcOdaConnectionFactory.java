package com.obvivio.data.factoryref;

import java.util.Locale;

/**
 * A typed front for the connection factory of an ODA driver, which lives in the driver's own
 * class loader. The factory is made from the driver's entry point and the UI locale.
 */
public class AcOdaConnectionFactory extends AcOdaRef
{
	public AcOdaConnectionFactory(String driverInitEntryPoint, Locale locale, ClassLoader cl, boolean bSetContextClassLoader)
		throws AcOdaException
	{
		// No real object is passed in; the factory is built just below from the driver's own
		// class.
		super("com.obvivio.data.factory.AcOdaConnectionFactory", null, cl, bSetContextClassLoader);
		// The (String, Locale) constructor of the driver's factory class is the one called.
		newRealOne(new Class[] { String.class, Locale.class }, new Object[] { driverInitEntryPoint, locale });
	}

	/**
	 * A connection of the named connection class; null names the driver's default connection.
	 */
	public AcOdaConnection getConnection(String connectionClassName) throws AcOdaException
	{
		// Each call wraps a new connection front sharing this factory's class loader and context
		// class loader setting.
		return new AcOdaConnection(invoke("getConnection", String.class, connectionClassName), getClassLoader(), needsSetContextClassLoader());
	}

	public void setLogConfiguration(short logLevel, String logDirectory, String logFilePrefix, String formatterClass)
		throws AcOdaException
	{
		// The parameter types are given explicitly so the short overload is picked; the level
		// travels boxed as a Short.
		invoke("setLogConfiguration", new Class[] { short.class, String.class, String.class, String.class },
			new Object[] { Short.valueOf(logLevel), logDirectory, logFilePrefix, formatterClass });
	}

	/**
	 * Hands the activation values to a driver that asks for them; a driver that fails to take
	 * them fails its connections later, so the failure is not reported here.
	 */
	public void setActvData(int sd1, int sd2)
	{
		try
		{
			invoke("setActvData", new Class[] { int.class, int.class }, new Object[] { Integer.valueOf(sd1), Integer.valueOf(sd2) });
		}
		catch (AcOdaException e)
		{
		}
		catch (RuntimeException | Error e)
		{
			// Runtime exceptions and errors are printed and swallowed as well, so nothing escapes
			// this method.
			e.printStackTrace();
		}
	}
}
