/*
 * STAND-IN, not the product: part of a small replacement of the ODA runtime (AcOdaFactory.jar) that
 * ships outside this product. It holds only what com.obvivio.data.factoryref calls by reflection.
 * Its driver is a JDBC one: the DriverInitEntryPoint of the driver's odaconfig.xml names a
 * java.sql.Driver class, found in the driver's own libraries (this class's loader).
 */
package com.obvivio.data.factory;

import com.obvivio.oda.OdaException;

import java.io.File;
import java.sql.Driver;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class AcOdaConnectionFactory
{
	/** The pair handed to setActvData must satisfy sd2 == ~(sd1 ^ ACTV_KEY). */
	private static final int ACTV_KEY = 0x1c3b1856;

	private final Driver m_driver;
	private final Logger m_log;
	private boolean m_actvFailed;

	public AcOdaConnectionFactory(String driverInitEntryPoint, Locale locale) throws OdaException
	{
		// messages of this runtime are not localized, so the locale is not kept
		if (driverInitEntryPoint == null || driverInitEntryPoint.length() == 0)
			throw new OdaException("no DriverInitEntryPoint");
		try
		{
			Class c = Class.forName(driverInitEntryPoint, true, AcOdaConnectionFactory.class.getClassLoader());
			m_driver = (Driver) c.getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw new OdaException("cannot load driver " + driverInitEntryPoint, null, 0, e);
		}
		m_log = Logger.getAnonymousLogger();
		m_log.setUseParentHandlers(false);
		m_log.setLevel(Level.OFF);
	}

	/**
	 * Null gives the driver's default (JDBC) connection; this runtime has no other connection class.
	 */
	public AcOdaConnection getConnection(String connectionClassName) throws OdaException
	{
		if (connectionClassName != null)
			throw new OdaException("unknown connection class " + connectionClassName);
		return new AcOdaConnection(m_driver, m_log, m_actvFailed);
	}

	/**
	 * Traces the commands run to <logDirectory>/<logFilePrefix>N.log; logLevel is a
	 * java.util.logging level value (e.g. 500 for FINE, 0 for ALL).
	 */
	public void setLogConfiguration(short logLevel, String logDirectory, String logFilePrefix, String formatterClass)
		throws OdaException
	{
		try
		{
			new File(logDirectory).mkdirs();
			FileHandler handler = new FileHandler(new File(logDirectory, logFilePrefix + "%u.log").getPath(), true);
			handler.setFormatter(formatterClass != null
				? (Formatter) Class.forName(formatterClass, true, AcOdaConnectionFactory.class.getClassLoader()).getDeclaredConstructor().newInstance()
				: new SimpleFormatter());
			Level level = Level.parse(String.valueOf(logLevel));
			handler.setLevel(level);
			m_log.addHandler(handler);
			m_log.setLevel(level);
		}
		catch (Exception e)
		{
			throw new OdaException("cannot set up trace logging: " + e.getMessage(), null, 0, e);
		}
	}

	/**
	 * Takes the activation pair; connections made after a wrong pair fail to open.
	 */
	public void setActvData(int sd1, int sd2)
	{
		m_actvFailed = sd2 != ~(sd1 ^ ACTV_KEY);
	}
}
