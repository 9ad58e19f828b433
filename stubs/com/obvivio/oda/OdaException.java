/*
 * STAND-IN, not the product: part of a small replacement of the ODA runtime (AcOdaFactory.jar) that
 * ships outside this product. The error its classes throw; the product reads the SQL state and
 * error code of it by reflection (com.obvivio.data.factoryref.AcOdaRef).
 */
package com.obvivio.oda;

public class OdaException extends Exception
{
	private final String m_sqlState;
	private final int m_errorCode;

	public OdaException(String msg)
	{
		this(msg, null, 0, null);
	}

	public OdaException(String msg, String sqlState, int errorCode, Throwable cause)
	{
		super(msg, cause);
		m_sqlState = sqlState;
		m_errorCode = errorCode;
	}

	/**
	 * Carries the message, state and code of a JDBC error.
	 */
	public OdaException(java.sql.SQLException e)
	{
		this(e.getMessage(), e.getSQLState(), e.getErrorCode(), e);
	}

	public String getSQLState()
	{
		return m_sqlState;
	}

	public int getErrorCode()
	{
		return m_errorCode;
	}
}
