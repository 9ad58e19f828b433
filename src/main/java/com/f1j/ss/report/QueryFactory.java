package com.f1j.ss.report;

import com.f1j.data.query.QueryRow2;
import com.f1j.data.query.QueryValue2;
import com.quavivan.util.F1Exception;

/**
 * Constructs a query that produces a single QueryValue2 result for a row.
 *
 */
public interface QueryFactory {

    /**
     * Creates a single result query.
     *
     * @param row
     * @return An implementation of QueryValue2
     * @throws F1Exception
     */
    QueryValue2 createQuery(QueryRow2 row) throws F1Exception;
}
