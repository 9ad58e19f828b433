/*
 * STAND-IN, not the product: part of a small replacement of the ODA runtime (AcOdaFactory.jar) that
 * ships outside this product. A JDBC call statement (data set type StoredProcedure). A structure
 * parameter P binds each member M to the markers :P.M; a table parameter binds, for each member M,
 * the array of that member's row values to :P.M. Result sets are named by the table they read.
 */
package com.obvivio.data.factory;

import com.obvivio.oda.OdaException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

public class AcOdaCallStatement extends AcOdaStatement
{
	private final Map m_rowSets = new LinkedHashMap();

	AcOdaCallStatement(Connection conn, Logger log)
	{
		super(conn, log);
	}

	protected PreparedStatement prepareStatement(String sql) throws SQLException
	{
		return m_conn.prepareCall(sql);
	}

	public AcOdaRowSet setNewRow(String name)
	{
		AcOdaRowSet row = new AcOdaRowSet(false);
		row.add();
		m_rowSets.put(name, row);
		return row;
	}

	public AcOdaRowSet setNewRowSet(String name)
	{
		AcOdaRowSet rows = new AcOdaRowSet(true);
		m_rowSets.put(name, rows);
		return rows;
	}

	public boolean execute() throws OdaException
	{
		for (Iterator i = m_rowSets.entrySet().iterator(); i.hasNext(); )
		{
			Map.Entry e = (Map.Entry) i.next();
			AcOdaRowSet rows = (AcOdaRowSet) e.getValue();
			for (Iterator m = rows.members().iterator(); m.hasNext(); )
			{
				String member = (String) m.next();
				Object[] values = rows.values(member);
				try
				{
					bind(e.getKey() + "." + member,
						rows.isTable() ? m_conn.createArrayOf(rows.typeOf(member), values) : values[0]);
				}
				catch (SQLException ex)
				{
					throw new OdaException(ex);
				}
			}
		}
		return super.execute();
	}

	/**
	 * The first result set that reads the named table (case ignored); a null or empty name takes
	 * the first result set.
	 */
	public AcOdaResultSet getResultSet(String name) throws OdaException
	{
		if (m_stmt == null)
			throw new OdaException("statement not prepared");
		try
		{
			while (true)
			{
				ResultSet rs = m_stmt.getResultSet();
				if (rs != null && (name == null || name.length() == 0
					|| name.equalsIgnoreCase(rs.getMetaData().getTableName(1))))
					return new AcOdaResultSet(rs);
				if (!m_stmt.getMoreResults() && m_stmt.getUpdateCount() == -1)
					throw new OdaException("no result set named " + name);
			}
		}
		catch (SQLException e)
		{
			throw new OdaException(e);
		}
	}
}
