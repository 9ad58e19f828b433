package com.f1j.data.query;

/**
 * Rows handed over as they are (handler type 1): by a plug-in row query, a text file read
 * through its text handler, or any other query that builds its rows itself. A query cache of the
 * row kind takes its rows from one.
 */
public interface RowSource extends QueryCursor
{
}
