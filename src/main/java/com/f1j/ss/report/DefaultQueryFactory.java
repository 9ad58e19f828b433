/*
 * Supplies a QueryFactory whose createQuery returns QueryValue.getNull() on every call, whatever
 * row it is given.
 */
package com.f1j.ss.report;

import com.f1j.data.query.QueryRow2;
import com.f1j.data.query.QueryValue;
import com.f1j.data.query.QueryValue2;
import com.quavivan.util.F1Exception;

/**
 * Factory that always returns the null QueryValue.
 *
 */
public class DefaultQueryFactory implements QueryFactory {

    /**
     * @see com.f1j.ss.report.QueryFactory#createQuery(QueryRow2)
     */
    public QueryValue2 createQuery(QueryRow2 row) throws F1Exception {
        // The row is never read, so every call yields the same null value.
        return QueryValue.getNull();
    }
}
