package com.f1j.data.query;

import com.f1j.data.source.JDBC;
import com.f1j.data.source.WrappedConnection;
import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.ModelOutput;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Types;
import java.util.List;

/**
 * The query of a database source: SQL (or a stored procedure call) run over the source's JDBC
 * connection. The values of its parameters are bound to the statement's placeholders; the rows
 * of the result are handed to the ranges.
 */
public class JdbcQuery extends DataQueryImpl
{
	private String query = "";
	private boolean storedProcedure;
	private short fetchSize;
	private boolean optionFlag;
	private final DatabaseQueryParameters parameters = new DatabaseQueryParameters(this);
	private com.f1j.data.jdbc.QueryDefinition definition;

	public JdbcQuery(String name, JDBC source, BookImpl book) throws F1Exception
	{
		super(name, source, book);
		// A new query defaults to handler type 1; a type already set stays.
		if (getDataHandlerType() == 0)
			setDataHandlerType(1);
	}

	/**
	 * The query's own rows (0) or rows handed over as they are (1).
	 */
	protected boolean isDataHandlerTypeValid(int type)
	{
		return type == 0 || type == 1;
	}

	/**
	 * A database query always hands over rows.
	 */
	public QueryCacheType getResultType()
	{
		return QueryCacheType.getH4Type();
	}

	public BookImpl getWorkbook()
	{
		return getBook();
	}

	public String getQuery()
	{
		return query;
	}

	/**
	 * Sets the SQL, or with storedProcedure the call of a stored procedure.
	 */
	public void setQuery(String query, boolean storedProcedure)
	{
		// Null is kept as empty text, and an empty query fails when run.
		this.query = query == null ? "" : query;
		this.storedProcedure = storedProcedure;
		onChanged();
	}

	/**
	 * Takes the SQL the query designer built; each name its filters refer to ({Region}) becomes
	 * a parameter of that name, so its value goes to the database bound, never as SQL text.
	 */
	public void setQuery(com.f1j.data.jdbc.QueryDefinition definition) throws F1Exception
	{
		// The SQL is set and the change reported before the definition and parameters are
		// replaced.
		setQuery(definition.toSql(), false);
		this.definition = definition;
		// Parameter i binds the i-th filter's placeholder, at JDBC index i + 1.
		parameters.clear();
		List filters = definition.getFilterList();
		// A null filter list leaves the query with no parameters.
		for (int i = 0; filters != null && i < filters.size(); i++)
		{
			FilterPart part = (FilterPart) filters.get(i);
			// flags 37: a named input parameter; an existing report parameter keeps its value
			parameters.setParameter(i, 37, part.getSqlType(), null, part.getColumn(), part.getReference(), true, false);
		}
	}

	/**
	 * The design the query designer built the SQL from, or null when the SQL was given as text.
	 */
	public com.f1j.data.jdbc.QueryDefinition getQueryDefinition()
	{
		return definition;
	}

	public boolean isQueryStoredProcedure()
	{
		return storedProcedure;
	}

	/**
	 * The call of the stored procedure the query runs, or null when it runs SQL or has none.
	 */
	public String getProcedureCall()
	{
		return storedProcedure && query.length() > 0 ? query : null;
	}

	public short getFetchSize()
	{
		return fetchSize;
	}

	public void setFetchSize(short fetchSize)
	{
		this.fetchSize = fetchSize;
	}

	public boolean isOptionFlag()
	{
		return optionFlag;
	}

	public void setOptionFlag(boolean optionFlag)
	{
		this.optionFlag = optionFlag;
	}

	public DatabaseQueryParamCollection getParameterCollection()
	{
		return parameters;
	}

	public void reset()
	{
		super.reset();
		query = "";
		storedProcedure = false;
		fetchSize = 0;
		optionFlag = false;
		parameters.clear();
	}

	/**
	 * Replaces each reference to a name ({name}) in the text by a placeholder (?) and adds a
	 * FilterPart for it to bindList, so that the name's value goes to the database as a
	 * parameter and never as SQL. Text inside quotes is left as it is.
	 */
	public static String bindParameters(String text, List bindList, BookImpl book)
	{
		if (text == null)
			return null;
		// "a = {Region} and b = '{x}'" gives "a = ? and b = '{x}'" and one FilterPart named
		// Region.
		StringBuffer result = new StringBuffer();
		char quote = 0;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// A brace opens a reference only outside quotes; end is the nearest closing brace
			// after it.
			int end = c == '{' && quote == 0 ? text.indexOf('}', i) : -1;
			if (quote != 0)
			{
				// Only the same quote character closes. A double quote inside single quotes is
				// text, and "'it''s'" closes and reopens, so it stays text.
				if (c == quote)
					quote = 0;
				result.append(c);
			}
			else if (c == '\'' || c == '"')
			{
				quote = c;
				result.append(c);
			}
			else if (end > i + 1 && FilterReference.isValid(book.getGroup(), text.substring(i, end + 1)))
			{
				// Kept without braces and trimmed: "{ Region }" binds Region.
				bindList.add(new FilterPart(text.substring(i + 1, end).trim()));
				result.append('?');
				// Jumps to the closing brace; the loop's i++ then moves past it.
				i = end;
			}
			else
				result.append(c);
		}
		return result.toString();
	}

	protected QueryMetaData fetchMetaData() throws Exception
	{
		// With a procedure call or no SQL, no fields are known before a run.
		if (query.length() == 0 || storedProcedure)
			return null;
		WrappedConnection connection = connect();
		// Only prepared, not run, to read the result's columns. JDBC drivers may give null
		// metadata here.
		PreparedStatement statement = connection.prepareStatement(query);
		try
		{
			ResultSetMetaData md = statement.getMetaData();
			return md == null ? null : toMetaData(md);
		}
		finally
		{
			statement.close();
		}
	}

	private WrappedConnection connect() throws F1Exception
	{
		WrappedConnection connection = ((JDBC) dataSource).getConnection();
		if (connection == null)
			ObjConst.throwError((short) 76);
		return connection;
	}

	/**
	 * The fields of a result as the query reports them.
	 */
	public static QueryMetaData toMetaData(ResultSetMetaData md) throws Exception
	{
		int n = md.getColumnCount();
		FieldInfo2[] fields = new FieldInfo2[n];
		for (int i = 0; i < n; i++)
		{
			// JDBC columns count from 1.
			String label = md.getColumnLabel(i + 1);
			// A column with no label falls back to its name.
			if (label == null || label.length() == 0)
				label = md.getColumnName(i + 1);
			fields[i] = new FieldDefinition(label, md.getTableName(i + 1), md.getSchemaName(i + 1), md.getCatalogName(i + 1), null,
					md.getColumnType(i + 1), QueryMetaData.kNoGroup);
		}
		return new FieldSet(fields, new QueryElement[0]);
	}

	/**
	 * Binds the value of each input parameter to its placeholder (index 0 is the first) and
	 * registers the output parameters of a procedure call.
	 */
	private void bind(PreparedStatement statement) throws Exception
	{
		DatabaseQueryParameter[] all = parameters.get();
		if (all == null)
			return;
		for (int i = 0; i < all.length; i++)
		{
			QueryParameterRef p = (QueryParameterRef) all[i];
			int index = p.getIndex() + 1;
			int sqlType = p.getSQLType();
			if (p.isOutputParameter())
			{
				if (statement instanceof CallableStatement)
					((CallableStatement) statement).registerOutParameter(index, sqlType == 0 ? Types.VARCHAR : sqlType);
				// Output parameters take no value.
				continue;
			}
			QueryValue value = p.getQueryValue();
			if (value == null || value.isNull())
				statement.setNull(index, sqlType == 0 ? Types.VARCHAR : sqlType);
			else if (value instanceof DateValue)
				statement.setTimestamp(index, new java.sql.Timestamp(((DateValue) value).asDate().getTime()));
			else if (value.isBoolean())
				statement.setBoolean(index, value.asBoolean());
			else if (value.isNumeric())
				statement.setDouble(index, value.asDouble());
			else
				statement.setString(index, value.asString(getGroup()));
		}
	}

	/**
	 * Runs the SQL or procedure call with the parameters bound and hands the rows of its result to
	 * the ranges.
	 */
	protected void runQuery() throws Exception
	{
		if (query.length() == 0)
			ObjConst.throwError((short) 76);
		WrappedConnection connection = connect();
		// A procedure call is prepared as a CallableStatement, which bind needs to register
		// outputs.
		PreparedStatement statement = storedProcedure ? connection.prepareCall(query) : connection.prepareStatement(query);
		ResultSet rs;
		try
		{
			if (fetchSize > 0)
				statement.setFetchSize(fetchSize);
			bind(statement);
			// execute gives false for an update count. Then there are no rows, and the ranges get
			// an empty cursor with the fields already known.
			rs = statement.execute() ? statement.getResultSet() : null;
			if (rs == null)
			{
				statement.close();
				// Closed here, since no result set will hold the statement.
				deliver(new EmptyQueryCursor(getMetaData(false)));
				return;
			}
		}
		catch (Exception e)
		{
			statement.close();
			// Any failure while binding or running closes the statement and surfaces as an
			// F1Exception with the driver's message.
			throw new F1Exception((short) 76, e.getLocalizedMessage());
		}
		// Fields come from the result itself, so they match the rows even when they differ from
		// those fetched ahead.
		QueryMetaData md = toMetaData(rs.getMetaData());
		setMetaData(md);
		// The statement goes along with the result set and stays open here, since closing it would
		// close the rows.
		deliver(new JdbcResultSetReader(new JdbcQueryResult(rs, md, statement)));
	}

	public void init(DataQuery from, CopyInfo info) throws F1Exception
	{
		super.init(from, info);
		JdbcQuery other = (JdbcQuery) from;
		query = other.query;
		storedProcedure = other.storedProcedure;
		fetchSize = other.fetchSize;
		optionFlag = other.optionFlag;
		// A new definition owned by this query, filled from the other's.
		definition = other.definition == null ? null : new com.f1j.data.jdbc.QueryDefinition(this);
		if (definition != null)
			definition.copy(other.definition, info);
		parameters.copy(other.parameters, info);
	}

	public int compare(Copyable other, CopyInfo info)
	{
		int result = super.compare(other, info);
		if (result == 0)
		{
			JdbcQuery q = (JdbcQuery) other;
			result = ObjConst.equal(query, q.query) && storedProcedure == q.storedProcedure && fetchSize == q.fetchSize
					&& optionFlag == q.optionFlag ? 0 : 1;
		}
		return result;
	}

	public void write(ModelOutput out) throws Exception
	{
		// Written in the order read expects: query, procedure flag, fetch size, option flag,
		// parameters, then definition.
		super.write(out);
		out.writeString(query);
		out.writeByte((byte) (storedProcedure ? 1 : 0));
		out.writeShort(fetchSize);
		out.writeByte((byte) (optionFlag ? 1 : 0));
		DatabaseQueryParameter[] all = parameters.get();
		out.writeCount(all == null ? 0 : all.length);
		// Each parameter is written as index, flags, SQL type, column and name, the order read
		// takes them in.
		for (int i = 0; all != null && i < all.length; i++)
		{
			QueryParameterRef parameter = (QueryParameterRef) all[i];
			out.writeInt(parameter.getIndex());
			out.writeInt(parameter.getFlags());
			out.writeInt(parameter.getSQLType());
			out.writeString(parameter.getColumn());
			out.writeString(parameter.getName());
		}
		if (definition == null)
			out.writeInt(0);
		else
			definition.save(out);
	}

	protected void read(QueryMetaData[] md, BiffSheetReader in) throws Exception
	{
		super.read(md, in);
		query = in.readString();
		storedProcedure = in.readByte() != 0;
		fetchSize = in.readShort();
		optionFlag = in.readByte() != 0;
		parameters.clear();
		// n-- > 0 runs n times, and a count of 0 adds none.
		for (int n = in.readCount(); n-- > 0;)
		{
			// an existing report parameter of the name keeps its value
			int index = in.readInt();
			int flags = in.readInt();
			int sqlType = in.readInt();
			String column = in.readString();
			// An empty saved column reads back as null. The name is read inside the call, and Java
			// evaluates arguments left to right, so it comes after the column as written.
			parameters.setParameter(index, flags, sqlType, null, column.length() == 0 ? null : column, in.readString(), true, false);
		}
		int flags = in.readInt();
		if (flags != 0)
		{
			definition = new com.f1j.data.jdbc.QueryDefinition(this);
			definition.load(flags, in);
		}
	}
}
