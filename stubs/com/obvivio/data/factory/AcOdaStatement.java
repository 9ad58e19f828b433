/*
 * STAND-IN, not the product: part of a small replacement of the ODA runtime (AcOdaFactory.jar) that
 * ships outside this product. A JDBC statement whose command names its input parameters as :name
 * markers (outside quotes); each set call binds every marker of that name. The statement
 * property MaxRows caps the rows read.
 */
package com.obvivio.data.factory;

import com.obvivio.oda.OdaException;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

public class AcOdaStatement
{
	protected final Connection m_conn;
	protected PreparedStatement m_stmt;
	private final Logger m_log;
	private int m_maxRows;
	/** The parameter name of each marker, in marker order. */
	private final List m_names = new ArrayList();

	AcOdaStatement(Connection conn, Logger log)
	{
		m_conn = conn;
		m_log = log;
	}

	public void setPropertyInfo(Properties properties) throws OdaException
	{
		String maxRows = properties.getProperty("MaxRows");
		try
		{
			m_maxRows = (maxRows == null || maxRows.trim().length() == 0) ? 0 : Integer.parseInt(maxRows.trim());
		}
		catch (NumberFormatException e)
		{
			throw new OdaException("MaxRows is not a number: " + maxRows);
		}
	}

	public void prepare(String command) throws OdaException
	{
		if (command == null)
			throw new OdaException("no command");
		String sql = toJdbc(command);
		m_log.fine(command);
		try
		{
			m_stmt = prepareStatement(sql);
			m_stmt.setMaxRows(m_maxRows);
		}
		catch (SQLException e)
		{
			throw new OdaException(e);
		}
	}

	protected PreparedStatement prepareStatement(String sql) throws SQLException
	{
		return m_conn.prepareStatement(sql);
	}

	/**
	 * Replaces each :name marker by ? and records its name; "::" (a cast) is no marker.
	 */
	private String toJdbc(String command)
	{
		m_names.clear();
		StringBuffer sql = new StringBuffer(command.length());
		char quote = 0;
		int n = command.length();
		for (int i = 0; i < n; i++)
		{
			char c = command.charAt(i);
			if (quote != 0)
			{
				if (c == quote)
					quote = 0;
				sql.append(c);
			}
			else if (c == '\'' || c == '"')
			{
				quote = c;
				sql.append(c);
			}
			else if (c == ':' && i + 1 < n && Character.isJavaIdentifierStart(command.charAt(i + 1))
				&& (i == 0 || command.charAt(i - 1) != ':'))
			{
				int j = i + 1;
				while (j < n && (Character.isJavaIdentifierPart(command.charAt(j)) || command.charAt(j) == '.'))
					j++;
				m_names.add(command.substring(i + 1, j));
				sql.append('?');
				i = j - 1;
			}
			else
				sql.append(c);
		}
		return sql.toString();
	}

	public boolean execute() throws OdaException
	{
		checkPrepared();
		try
		{
			m_log.fine("execute");
			return m_stmt.execute();
		}
		catch (SQLException e)
		{
			throw new OdaException(e);
		}
	}

	public AcOdaResultSet getResultSet() throws OdaException
	{
		checkPrepared();
		try
		{
			ResultSet rs = m_stmt.getResultSet();
			if (rs == null)
				throw new OdaException("the command gave no result set");
			return new AcOdaResultSet(rs);
		}
		catch (SQLException e)
		{
			throw new OdaException(e);
		}
	}

	public void setString(String name, String value) throws OdaException
	{
		bind(name, value);
	}

	public void setInt(String name, int value) throws OdaException
	{
		bind(name, Integer.valueOf(value));
	}

	public void setDouble(String name, double value) throws OdaException
	{
		bind(name, Double.valueOf(value));
	}

	public void setBigDecimal(String name, BigDecimal value) throws OdaException
	{
		bind(name, value);
	}

	public void setDate(String name, Date value) throws OdaException
	{
		bind(name, value == null || value instanceof java.sql.Date ? value : new java.sql.Date(value.getTime()));
	}

	public void setTime(String name, Time value) throws OdaException
	{
		bind(name, value);
	}

	public void setTimestamp(String name, Timestamp value) throws OdaException
	{
		bind(name, value);
	}

	/**
	 * Binds the value to every marker of the name (case ignored); an unknown name is an error.
	 */
	protected void bind(String name, Object value) throws OdaException
	{
		checkPrepared();
		boolean found = false;
		try
		{
			for (int i = 0; i < m_names.size(); i++)
			{
				if (((String) m_names.get(i)).equalsIgnoreCase(name))
				{
					m_stmt.setObject(i + 1, value);
					found = true;
				}
			}
		}
		catch (SQLException e)
		{
			throw new OdaException(e);
		}
		if (!found)
			throw new OdaException("the command has no parameter " + name);
	}

	private void checkPrepared() throws OdaException
	{
		if (m_stmt == null)
			throw new OdaException("statement not prepared");
	}

	public void close() throws OdaException
	{
		try
		{
			if (m_stmt != null)
				m_stmt.close();
		}
		catch (SQLException e)
		{
			throw new OdaException(e);
		}
		finally
		{
			m_stmt = null;
		}
	}
}
