/*
 * STAND-IN, not the product: part of a small replacement of the ODA runtime (AcOdaFactory.jar) that
 * ships outside this product. A connection of its JDBC driver; open takes the connection properties
 * URL, User and Password (other properties, such as ServerAuthId, are not used by this driver).
 */
package com.obvivio.data.factory;

import com.obvivio.oda.OdaException;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

public class AcOdaConnection
{
	/** The statement type that makes a call statement (stored procedure). */
	static final String CALL_TYPE = "StoredProcedure";

	private final Driver m_driver;
	private final Logger m_log;
	private final boolean m_actvFailed;
	private Connection m_conn;

	AcOdaConnection(Driver driver, Logger log, boolean actvFailed)
	{
		m_driver = driver;
		m_log = log;
		m_actvFailed = actvFailed;
	}

	public void open(Properties connectionProperties) throws OdaException
	{
		if (m_actvFailed)
			throw new OdaException("driver not activated");
		String url = connectionProperties.getProperty("URL");
		if (url == null || url.length() == 0)
			throw new OdaException("no URL connection property");
		Properties info = new Properties();
		if (connectionProperties.getProperty("User") != null)
			info.setProperty("user", connectionProperties.getProperty("User"));
		if (connectionProperties.getProperty("Password") != null)
			info.setProperty("password", connectionProperties.getProperty("Password"));
		try
		{
			m_conn = m_driver.connect(url, info);
		}
		catch (SQLException e)
		{
			throw new OdaException(e);
		}
		if (m_conn == null)
			throw new OdaException("the driver does not take the URL " + url);
	}

	/**
	 * A statement of the data set's type; the type StoredProcedure gives an AcOdaCallStatement.
	 */
	public AcOdaStatement createStatement(String statementType) throws OdaException
	{
		if (m_conn == null)
			throw new OdaException("connection not open");
		return CALL_TYPE.equalsIgnoreCase(statementType)
			? new AcOdaCallStatement(m_conn, m_log)
			: new AcOdaStatement(m_conn, m_log);
	}

	public void close() throws OdaException
	{
		try
		{
			if (m_conn != null)
				m_conn.close();
		}
		catch (SQLException e)
		{
			throw new OdaException(e);
		}
		finally
		{
			m_conn = null;
		}
	}
}
