package com.f1j.data.query;

/**
 * Read access to one row of query results.
 */
public interface QueryRow2 {
	QueryMetaData getMetaData();

	/**
	 * col counts from 0 over the fields of the row's metadata.
	 */
	QueryValue getValue(int col);

	QueryValue2 getCell(int col);
}
