/*
 * Adapts an ODA result set to the QueryCursor interface. next moves the underlying cursor and
 * drops the cached row. buildRow reads every column at the current position into the shared
 * RowBuilder once and caches what take returns, and getValueAt serves cells from that cached row.
 * close releases the result set, then the statement, then the connection, and nulls all of them,
 * so the reader cannot be used again afterwards.
 */
package com.f1j.data.query;

import com.obvivio.data.factoryref.AcOdaConnection;
import com.obvivio.data.factoryref.AcOdaException;
import com.obvivio.data.factoryref.AcOdaResultSet;
import com.obvivio.data.factoryref.AcOdaStatement;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;

public class AcOdaResultSetReader extends Obj implements QueryCursor
{
	private AcOdaResultSet resultSet;

	private final OdaQueryMetaData metaData;

	private final RowBuilder rowBuilder;

    /**
     * Row built for the current cursor position; null means buildRow must read the columns again.
     */
    private QueryRow2 currentRow = null;

    private AcOdaStatement statement;

    private AcOdaConnection connection;
	
	public AcOdaResultSetReader(AcOdaResultSet resultSet, OdaQueryMetaData metaData,
                                AcOdaStatement statement, AcOdaConnection connection) {
		this.resultSet = resultSet;
        this.metaData = metaData;
        rowBuilder = QueryRow.createRow(this.metaData);
        this.statement = statement;
        this.connection = connection;
	}

    /**
     * The finally block clears the cached row even when next throws, so a row from the previous
     * position is never returned.
     */
    public boolean next() throws F1Exception {
		try {
			return resultSet.next();
		} catch (AcOdaException e) {
			throw new F1Exception(e);
        } finally {
            currentRow = null;
		}
    }

	/**
	 * Closes in order: result set, statement, connection. If one close throws, the later ones are
	 * skipped, but the finally block still clears every reference.
	 */
	public void close() throws F1Exception {
        try {
            if(resultSet != null) resultSet.close();
            if (statement != null) statement.close();
            if(connection != null) connection.close();
        } catch (AcOdaException e) {
            throw new F1Exception(e);
        } finally {
            statement = null;
            connection = null;
            resultSet = null;
            currentRow = null;
        }
    }

    public QueryMetaData getMetaData() {
        return metaData;
    }

	/**
	 * Builds the row lazily, so repeated calls at the same position return the same object without
	 * reading the result set again.
	 */
	public QueryRow2 buildRow() {
        if (currentRow == null) {
			final int numberOfFields = metaData.getFieldCount();
            for (int column = 0; column < numberOfFields; column++) {
				// A failed read clears only that column, so the rest of the row is still built.
				try {
                    // Metadata indexes start at 0 while the ODA getters start at 1, so field 0
                    // reads column 1. Each getter is followed at once by wasNull, so the null flag
                    // belongs to the value just read.
                    switch(metaData.getFieldType(column)) {
                        case QueryMetaData.kTypeDouble: {
							rowBuilder.setDouble(column, resultSet.getDouble(column + 1), resultSet.wasNull());
                            break;
                        }
                        case QueryMetaData.kTypeInteger: {
							rowBuilder.setInt(column, resultSet.getInt(column + 1), resultSet.wasNull());
                            break;
                        }
                        case QueryMetaData.kTypeDate: {
							rowBuilder.setDate(column, resultSet.getDate(column + 1), resultSet.wasNull());
                            break;
                        }
                        case QueryMetaData.kTypeTime: {
							rowBuilder.setDate(column, resultSet.getTime(column + 1), resultSet.wasNull());
                            break;
                        }
                        // Date, time and timestamp values are all stored through setDate.
                        case QueryMetaData.kTypeTimeStamp: {
							rowBuilder.setDate(column, resultSet.getTimestamp(column + 1), resultSet.wasNull());
                            break;
                        }
                        // Every type not matched above, such as kTypeShort, kTypeLong or
                        // kTypeBoolean, is read as a string.
                        default: {
							rowBuilder.setString(column, resultSet.getString(column + 1), resultSet.wasNull());
                        }
                    }
                } catch (AcOdaException e) { rowBuilder.clearValue(column); }
            }
            currentRow = rowBuilder.take();
        }
        return currentRow;
    }

    public QueryValue2 getValueAt(int index) throws F1Exception {
        // Going through buildRow means a cell lookup reads the columns if the row was not built
        // yet.
        QueryRow2 currentRow = buildRow();
		return currentRow == null ? null : currentRow.getCell(index);
	}
}
