/*
 * Query error that always carries F1Exception error code 1.
 */
package com.f1j.data.query;

import com.quavivan.util.F1Exception;

public class QueryException extends F1Exception {
    public QueryException() {
        super((short)1);
    }
}
