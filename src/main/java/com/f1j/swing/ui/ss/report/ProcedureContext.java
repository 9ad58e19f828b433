package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.JdbcQuery;

/**
 * What procedure columns are read against: the query whose source gives the connection, and the
 * names given to unnamed in and out arguments.
 */
interface ProcedureContext
{
    JdbcQuery getQuery();

    /**
     * Used in place of the name of an argument that has none.
     */
    String getUnnamedInName();

    String getUnnamedOutName();
}
