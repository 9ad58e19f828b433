/*
 * STAND-IN, not the product: part of a small replacement of the ODA runtime (AcOdaFactory.jar) that
 * ships outside this product. The rows of an executed statement, read by 1-based column index.
 */
package com.obvivio.data.factory;

import com.obvivio.oda.OdaException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class AcOdaResultSet
{
	private final ResultSet m_rs;

	AcOdaResultSet(ResultSet rs)
	{
		m_rs = rs;
	}

	public boolean next() throws OdaException
	{
		try
		{
			return m_rs.next();
		}
		catch (SQLException e)
		{
			throw new OdaException(e);
		}
	}

	public void close() throws OdaException
	{
		try
		{
			m_rs.close();
		}
		catch (SQLException e)
		{
			throw new OdaException(e);
		}
	}

	public boolean wasNull() throws OdaException
	{
		try
		{
			return m_rs.wasNull();
		}
		catch (SQLException e)
		{
			throw new OdaException(e);
		}
	}

	public int getInt(int columnIndex) throws OdaException
	{
		try
		{
			return m_rs.getInt(columnIndex);
		}
		catch (SQLException e)
		{
			throw new OdaException(e);
		}
	}

	public double getDouble(int columnIndex) throws OdaException
	{
		try
		{
			return m_rs.getDouble(columnIndex);
		}
		catch (SQLException e)
		{
			throw new OdaException(e);
		}
	}

	public String getString(int columnIndex) throws OdaException
	{
		try
		{
			return m_rs.getString(columnIndex);
		}
		catch (SQLException e)
		{
			throw new OdaException(e);
		}
	}

	public Date getDate(int columnIndex) throws OdaException
	{
		try
		{
			return m_rs.getDate(columnIndex);
		}
		catch (SQLException e)
		{
			throw new OdaException(e);
		}
	}

	public Date getTime(int columnIndex) throws OdaException
	{
		try
		{
			return m_rs.getTime(columnIndex);
		}
		catch (SQLException e)
		{
			throw new OdaException(e);
		}
	}

	public Date getTimestamp(int columnIndex) throws OdaException
	{
		try
		{
			return m_rs.getTimestamp(columnIndex);
		}
		catch (SQLException e)
		{
			throw new OdaException(e);
		}
	}
}
