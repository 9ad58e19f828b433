/*
 * Reads a JDBC result set row by row for the query layer, converting each column by its
 * java.sql.Types code from the query metadata. next moves the cursor and drops the cached row.
 * buildRow fills the shared RowBuilder from the current row once and caches what take returns, and
 * getValueAt reads cells from that cache. JDBC failures are rethrown as F1Exception code 76 with
 * the driver's message. After close, buildRow returns null and the result set is no longer
 * touched.
 */
package com.f1j.data.query;

import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;

import java.sql.ResultSet;
import java.sql.Types;
import java.util.Date;

public class JdbcResultSetReader extends Obj implements QueryCursor
{
	private final ResultSet resultSet;
    private final QueryMetaData metaData;

	private final RowBuilder rowBuilder;
    private final JdbcQueryResult query;
    
	/**
	 * Cached row for the current cursor position; null until buildRow runs after a next call, and
	 * again after close.
	 */
	private QueryRow2 currentRow  = null;
    /**
     * Set before query.close, so a close that throws still leaves the reader closed and a second
     * close does nothing.
     */
    private boolean closed = false;

	public JdbcResultSetReader(final JdbcQueryResult query) {
        this.query = query;
		resultSet = query.getResultSet();
        metaData = query.getMetaData();
		rowBuilder = QueryRow.createRow(metaData);
	}

	public boolean next() throws F1Exception {
        try {
            // Cleared before the cursor moves, so a failed next also discards the old row.
            currentRow = null;
            return resultSet.next();
        } catch (Exception e) {
			throw new F1Exception((short) 76, e.getLocalizedMessage());
		}
    }

    public void close() throws F1Exception {
        if (!closed) {
        	try {
        		currentRow = null;
                closed = true;
                query.close();
        	} catch (Exception e) {
        		throw new F1Exception((short) 76, e.getLocalizedMessage());
			}
		}
    }

    /**
     * wasNull reports on the most recent getter, so this must run directly after the read for the
     * same column.
     */
    private boolean isLastReadNull() throws F1Exception {
		try {
			return resultSet.wasNull();
		} catch (Exception e) {
			throw new F1Exception((short) 76, e.getLocalizedMessage());
		}
	}

    public QueryMetaData getMetaData() {
        return metaData;
    }
    
	public QueryRow2 buildRow() {
        // After close currentRow is null, so this returns null without reading.
        if (closed || currentRow != null) return currentRow;
		final int numberOfFields = metaData.getFieldCount();
        for (int column = 0; column < numberOfFields; column++) {
			try {
				// Columns here start at 0; the read helpers add 1 for the JDBC getters, which
				// start at 1.
				switch(metaData.getSQLFieldType(column)) {
					case Types.CHAR:
					case Types.VARCHAR: {
						final String value = readString(column);
						// Object getters return null for SQL NULL, so string and date branches
						// check the reference. Primitive getters return 0 or false instead, so the
						// numeric branches rely on isLastReadNull alone.
						if(value == null || isLastReadNull()) {
							rowBuilder.clearValue(column);
							continue;
						}
						rowBuilder.setString(column, value);
						break;
					}
					// DECIMAL and NUMERIC are converted to double here, like FLOAT and DOUBLE.
					case Types.DECIMAL:
					case Types.NUMERIC:
					case Types.FLOAT:
					case Types.DOUBLE: {
						final double value = readDouble(column);
						if(isLastReadNull()) {
							rowBuilder.clearValue(column);
							continue;
						}
						rowBuilder.setDouble(column, value);
						break;
					}
					case Types.BIT: {
						final boolean value = readBoolean(column);
						if(isLastReadNull()) {
							rowBuilder.clearValue(column);
							continue;
						}
						rowBuilder.setBoolean(column, value);
						break;
					}
					case Types.REAL: {
						final float value = readFloat(column);
						if(isLastReadNull()) {
							rowBuilder.clearValue(column);
							continue;
						}
						rowBuilder.setFloat(column, value);
						break;
					}
					case Types.TIMESTAMP:
                    case Types.DATE:
                    case Types.TIME: {
						// TIMESTAMP, DATE and TIME are all read with getTimestamp and stored as a
						// java.util.Date.
						final Date value = readTimestamp(column);
						if(value == null || isLastReadNull()) {
							rowBuilder.clearValue(column);
							continue;
						}
						rowBuilder.setDate(column, value);
						break;
					}
					case Types.INTEGER: {
						final int value = readInt(column);
						if(isLastReadNull()) {
							rowBuilder.clearValue(column);
							continue;
						}
						rowBuilder.setInt(column, value);
						break;
					}
					case Types.BIGINT: {
						final long value = readLong(column);
						if(isLastReadNull()) {
							rowBuilder.clearValue(column);
							continue;
						}
						rowBuilder.setLong(column, value);
						break;
					}
					// TINYINT is read with getShort and stored as a short.
					case Types.SMALLINT:
                    case Types.TINYINT: {
						final short value = readShort(column);
						if(isLastReadNull()) {
							rowBuilder.clearValue(column);
							continue;
						}
						rowBuilder.setShort(column, value);
						break;
					}
					// LONGVARCHAR is read through getObject and toString rather than getString.
					case Types.LONGVARCHAR: {
						final String value = readObjectAsString(column);
						if(value == null || isLastReadNull()) {
							rowBuilder.clearValue(column);
							continue;
						}
						rowBuilder.setString(column, value);
						break;
					}
					default: {
						// unsupported types are taken as strings
                        final String value = readString(column);
						if(value == null || isLastReadNull()) {
							rowBuilder.clearValue(column);
							continue;
						}
						rowBuilder.setString(column, value);
                    }
				}
			} catch(F1Exception f1Exception) {
				// A column that fails to read is cleared, so it does not keep the previous row's value.
				rowBuilder.clearValue(column);
				// Catching per column keeps one unreadable column from aborting the whole row.
				continue;
			}
		}
		currentRow = rowBuilder.take();
        return currentRow;
    }

	private String readString(int column) throws F1Exception {
		try {
			return resultSet.getString(column+1);
		} catch(Exception e) {
			throw new F1Exception((short) 76, e.getLocalizedMessage());
		}
	}

	private boolean readBoolean(int column) throws F1Exception {
		try {
			return resultSet.getBoolean(column+1);
		} catch(Exception e) {
			throw new F1Exception((short) 76, e.getLocalizedMessage());
		}
	}

	private short readShort(int column) throws F1Exception {
		try {
			return resultSet.getShort(column+1);
		} catch(Exception e) {
			throw new F1Exception((short) 76, e.getLocalizedMessage());
		}
	}

	private int readInt(int column)  throws  F1Exception {
		try {
			return resultSet.getInt(column+1);
		} catch(Exception e) {
			throw new F1Exception((short) 76, e.getLocalizedMessage());
		}
	}

	private long readLong(int column) throws  F1Exception {
		try {
			return resultSet.getLong(column+1);
		} catch (Exception e) {
			throw new F1Exception((short) 76, e.getLocalizedMessage());
		}
	}
	
	private float readFloat(int column) throws  F1Exception {
		try {
			return resultSet.getFloat(column+1);
		} catch (Exception e) {
			throw new F1Exception((short) 76, e.getLocalizedMessage());
		}
	}
	
	private double readDouble(int column) throws  F1Exception {
		try {
			return resultSet.getDouble(column+1);
		} catch (Exception e) {
			throw new F1Exception((short) 76, e.getLocalizedMessage());
		}
	}

	private Date readTimestamp(int column) throws  F1Exception {
		try {
			return resultSet.getTimestamp(column+1);
		} catch (Exception e) {
			throw new F1Exception((short) 76, e.getLocalizedMessage());
		}
	}

	/**
	 * read object as String; used for longvarchar type field;
	 */
	private String readObjectAsString(int column) throws  F1Exception {
		try {
			Object val = resultSet.getObject(column+1);
			// SQL NULL becomes an empty string here, so the null check in buildRow never fires for
			// this branch, and only isLastReadNull clears the column.
			if (val == null) { return ""; }
			return val.toString();
		} catch (Exception e) {
			throw new F1Exception((short) 76, e.getLocalizedMessage());
		}
	}

	public QueryValue2 getValueAt(int index) throws F1Exception {
        QueryRow2 currentRow = buildRow();
		return currentRow == null ? null : currentRow.getCell(index);
	}
}
