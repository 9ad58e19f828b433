/*
 * Checked exception carrying an SQL state and numeric error code alongside the message and cause
 * of a failed ODA call.
 */
package com.obvivio.data.factoryref;

public class AcOdaException
	extends Exception
{
	private String m_sqlState;
	private int m_errorCode;


	public AcOdaException (String msg, Throwable cause, String sqlState, int errorCode)
	{
		super(msg,cause);
		m_sqlState = sqlState;
		m_errorCode = errorCode;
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
