package com.f1j.data.jdbc;

import com.f1j.data.query.JdbcQuery;
import com.f1j.data.query.TableSpec;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.WrappedConnection;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.StringArray;

import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * What the query designer learns from the database of a query's source: its schemas (the table
 * groups), tables and views, their columns and unique columns, the values of a column, how names
 * are quoted and which join syntax the database takes.
 */
public class ColumnProvider
{
	private final JdbcQuery query;
	/**
	 * The metadata and the name parser are kept until close, which drops both.
	 */
	private DatabaseMetaData metaData;
	private NameParser nameParser;

	public ColumnProvider(JdbcQuery query)
	{
		this.query = query;
	}

	/**
	 * Throws (error 76) when the source's database cannot be reached.
	 */
	public static void validate(JDBC source) throws F1Exception
	{
		if (source.getConnection() == null)
			throw new F1Exception((short) 76);
	}

	private WrappedConnection connection() throws SQLException
	{
		// The connection is asked of the source on every call. A missing one becomes an
		// SQLException, so callers handle one kind of failure.
		WrappedConnection connection = ((JDBC) query.getDataSource()).getConnection();
		if (connection == null)
			throw new SQLException("no connection");
		return connection;
	}

	public DatabaseMetaData getMetaData() throws SQLException
	{
		// Fetched once and reused. If fetching fails, nothing is kept, so the next call tries
		// again.
		if (metaData == null)
			metaData = connection().getMetaData();
		return metaData;
	}

	/**
	 * Lets go of what was learnt and of the source's connection.
	 */
	public void close()
	{
		metaData = null;
		nameParser = null;
		((JDBC) query.getDataSource()).releaseConnection();
	}

	public String[] getGroupNames() throws SQLException
	{
		ArrayList names = new ArrayList();
		// Column 1 of getSchemas is TABLE_SCHEM, the schema name.
		ResultSet rs = getMetaData().getSchemas();
		try
		{
			while (rs.next())
				names.add(rs.getString(1));
		}
		finally
		{
			rs.close();
		}
		return (String[]) names.toArray(new String[names.size()]);
	}

	/**
	 * The schema the connection works in, or the user's name (the default schema of many
	 * databases); null when there is neither.
	 */
	public String getDefaultGroupName()
	{
		try
		{
			// Throwable is caught below, so an error from an older driver gives null as well as an
			// exception does.
			String schema = connection().getConnection().getSchema();
			return schema != null ? schema : getMetaData().getUserName();
		}
		catch (Throwable e)
		{
			return null;
		}
	}

	public TableSpec[] getTables(String schema) throws SQLException
	{
		return getTables(schema, new int[] { 0, 1 });
	}

	/**
	 * The tables (type 0) and views (type 1) of the schema (all schemas with null).
	 */
	public TableSpec[] getTables(String schema, int[] types) throws SQLException
	{
		ArrayList kinds = new ArrayList();
		// Any type other than 1 asks for "TABLE"; the default {0, 1} asks for TABLE and VIEW.
		for (int i = 0; i < types.length; i++)
			kinds.add(types[i] == 1 ? "VIEW" : "TABLE");
		ArrayList specs = new ArrayList();
		ResultSet rs = getMetaData().getTables(null, schema, "%", (String[]) kinds.toArray(new String[kinds.size()]));
		try
		{
			while (rs.next())
				specs.add(new TableSpec(rs.getString("TABLE_NAME"), "VIEW".equalsIgnoreCase(rs.getString("TABLE_TYPE")) ? 1 : 0));
		}
		finally
		{
			rs.close();
		}
		return (TableSpec[]) specs.toArray(new TableSpec[specs.size()]);
	}

	/**
	 * The columns of the table: name, SQL type and remarks.
	 */
	public ColumnDef[] getColumnDefs(String table, String schema, int type) throws SQLException
	{
		ArrayList columns = new ArrayList();
		// In getColumns the schema and table are name patterns, where _ and % match any character
		// or characters.
		ResultSet rs = getMetaData().getColumns(null, schema, table, "%");
		try
		{
			while (rs.next())
				columns.add(new ColumnDef(rs.getString("COLUMN_NAME"), rs.getShort("DATA_TYPE"), null, table, rs.getString("REMARKS")));
		}
		finally
		{
			rs.close();
		}
		return (ColumnDef[]) columns.toArray(new ColumnDef[columns.size()]);
	}

	/**
	 * The columns of the table's primary key and of its unique indexes.
	 */
	public StringArray getUniqueColumns(String table, String schema, int type) throws SQLException
	{
		StringArray names = new StringArray();
		ResultSet rs = getMetaData().getPrimaryKeys(null, schema, table);
		try
		{
			while (rs.next())
				names.add(rs.getString("COLUMN_NAME"));
		}
		finally
		{
			rs.close();
		}
		// unique=true lists only unique indexes; approximate=true lets the driver answer from
		// cached statistics.
		rs = getMetaData().getIndexInfo(null, schema, table, true, true);
		try
		{
			while (rs.next())
			{
				String column = rs.getString("COLUMN_NAME");
				// Statistic rows have no COLUMN_NAME. The find keeps a primary-key column from
				// being listed twice.
				if (column != null && names.find(column) < 0)
					names.add(column);
			}
		}
		finally
		{
			rs.close();
		}
		return names;
	}

	/**
	 * The distinct values of the column (at most max of them, all with 0 or less), as text.
	 */
	public StringArray getFieldValues(Group group, String table, String column, int max) throws SQLException
	{
		StringArray values = new StringArray();
		PreparedStatement statement = connection().prepareStatement("SELECT DISTINCT " + column + " FROM " + table);
		try
		{
			// In JDBC, setMaxRows(0) means no limit, so max of 0 or less leaves the default.
			if (max > 0)
				statement.setMaxRows(max);
			ResultSet rs = statement.executeQuery();
			while (rs.next())
			{
				String value = rs.getString(1);
				// SQL NULL values are left out of the list.
				if (value != null)
					values.add(value);
			}
			rs.close();
		}
		finally
		{
			statement.close();
		}
		return values;
	}

	/**
	 * Outer joins written with (+) after the column (Oracle).
	 */
	public boolean supportsPlusJoin()
	{
		try
		{
			// The product name is matched anywhere in it, ignoring case.
			return getMetaData().getDatabaseProductName().toUpperCase().indexOf("ORACLE") >= 0;
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	/**
	 * The (+) form is the only outer join the database takes.
	 */
	public boolean requiresPlusJoin()
	{
		try
		{
			// True only for Oracle drivers that report no outer join support.
			return supportsPlusJoin() && !getMetaData().supportsOuterJoins();
		}
		catch (Throwable e)
		{
			return false;
		}
	}

	/**
	 * SQL must be sent on one line: so for databases reached through ODBC.
	 */
	public boolean isSingleLineSql()
	{
		return ((JDBC) query.getDataSource()).isODBC();
	}

	public NameParser getNameParser()
	{
		if (nameParser == null)
		{
			String quote = null;
			try
			{
				quote = getMetaData().getIdentifierQuoteString();
			}
			catch (Throwable e)
			{
			}
			// Drivers report a blank quote string when quoting is not supported; blank or missing
			// gives a parser without quoting.
			nameParser = new NameParser(quote == null || quote.trim().length() == 0 ? null : quote.trim());
		}
		return nameParser;
	}

	/**
	 * Splits a name written group.table.column (parts may be quoted) into its parts.
	 */
	public static class NameParser
	{
		private final String quote;

		public NameParser(String quote)
		{
			this.quote = quote;
		}

		public String getQuote()
		{
			return quote;
		}

		public String getGroupPart(String name)
		{
			// The same string both opens and closes a quoted part.
			return QualifiedName.parseCatalog(name, quote, quote);
		}

		public String getTablePart(String name)
		{
			return QualifiedName.parseSchema(name, quote, quote);
		}

		public String getColumnPart(String name)
		{
			return QualifiedName.parseName(name, quote, quote);
		}

		public String getNamePart(String name)
		{
			return QualifiedName.parseName(name, quote, quote);
		}
	}
}
