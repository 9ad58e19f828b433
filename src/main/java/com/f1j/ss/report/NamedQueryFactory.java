package com.f1j.ss.report;

import com.f1j.data.ColumnQuery;

/**
 * Creates a value from the named column in a row.
 *
 */
public class NamedQueryFactory extends ColumnQuery implements QueryFactory {

    /**
     * Create NamedQueryFactory.
     *
     * @param column name of column to query.
     */
    public NamedQueryFactory(String column) {
        // Values are read through the inherited ColumnQuery for the given column name.
        super(column);
    }
}
