package com.f1j.data.query;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * The result of running a JDBC query: the result set, the metadata it was read with, and the
 * statement that produced it, which close releases together.
 */
public class JdbcQueryResult {
	private final ResultSet resultSet;
	private final QueryMetaData metaData;
	private final Statement statement;

	public JdbcQueryResult(ResultSet resultSet, QueryMetaData metaData, Statement statement) {
		this.resultSet = resultSet;
		this.metaData = metaData;
		this.statement = statement;
	}

	public ResultSet getResultSet() {
		return resultSet;
	}

	public QueryMetaData getMetaData() {
		return metaData;
	}

	/**
	 * The result set is closed first; the statement is closed even when that throws. A null
	 * statement means there is none to close.
	 */
	public void close() throws SQLException {
		try {
			resultSet.close();
		} finally {
			if (statement != null)
				statement.close();
		}
	}
}
