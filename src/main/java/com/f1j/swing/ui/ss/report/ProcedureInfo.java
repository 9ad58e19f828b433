/*
 * Describes one stored procedure read from a JDBC result row. Its parameter columns are loaded
 * lazily through DatabaseMetaData.getProcedureColumns the first time the column count or a column
 * is requested. Columns are split into groups, with a new group starting at the first column and
 * at each return-type column, and applyNames then gives them sheet names. The context supplies the
 * query, used for the data source, the book lock and naming, and the default names for unnamed
 * columns. buildCallSql produces a call with an empty argument list, in either JDBC escape form or
 * begin/end block form.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.JdbcQuery;
import com.f1j.data.source.JDBC;
import com.f1j.data.source.WrappedConnection;
import com.quavivan.util.StringHelpers;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

//////////////////////////////////////////////////////////////////////////////
/**
 * encapsulates JDBC procedure, plus call string
 */
class ProcedureInfo
{
    private final String catalog;
    private final String schema;
    private final String procedureName;
    private final String specificName;
    private final int overloadIndex;
    private final ProcedureContext context;
    private List columns;
    private boolean loaded;

    private static final String trimOrEmpty(String s)
    {
        return (s == null) ? ("") : (s.trim());
    }

    /**
     * Reads result-set positions 1, 2, 3, 7 and 8, trimming text and turning null into an empty
     * string; the cursor is not moved here.
     */
    ProcedureInfo(ResultSet rs, ProcedureContext context)
        throws SQLException
    {
        this.catalog = trimOrEmpty(rs.getString(1));
        this.schema = trimOrEmpty(rs.getString(2));
        this.procedureName = trimOrEmpty(rs.getString(3));
        this.specificName = trimOrEmpty(rs.getString(7));
        this.overloadIndex = rs.getShort(8);
        this.context = context;
    }

    String getCatalog() { return this.catalog; }

    String getSchema() { return this.schema; }

    String getProcedureName() { return this.procedureName; }

    String getSpecificName() { return this.specificName; }

    /**
     * A null catalog or schema matches anything, but the procedure name must be non-null and equal
     * exactly.
     */
    boolean matchesWithType(String catalog, String schema, String procedure)
    {
        if (!procedure.equals(getProcedureName())) return false;
        return matchesCatalogSchema(catalog, schema);
    }

    boolean matchesCatalogSchema(String catalog, String schema)
    {
        if ((catalog != null) && !catalog.equals(this.catalog)) return false;
        if ((schema != null) && !schema.equals(this.schema)) return false;
        return true;
    }

    /**
     * The first column, and any column of type 5, opens a new group, and the column then joins the
     * last group. getColumn does not reload here because load sets the loaded flag before it
     * reads.
     */
    private void addColumn(ProcedureColumn col)
    {
        if (this.columns == null) this.columns = new ArrayList();
        int last = this.columns.size();
        if ((last == 0) || (col.getColumnType() == 5 /* procedureColumnReturn */))
        {
            this.columns.add(new ProcedureColumnGroup(this));
            last++;
        }
        ProcedureColumnGroup c = getColumn(last-1);
        c.addColumn(col);
    }

    void applyNames(JdbcQuery q, String unnamedIn, String unnamedOut)
    {
        int count = getColumnCount();
        // With one group the group number is dropped, and with one group of one column the
        // argument number is dropped too. For example, two unnamed groups of two columns get the
        // suffixes 1_1, 1_2, 2_1 and 2_2.
        for (int n = 0; n < getColumnCount(); n++)
        {
            ProcedureColumnGroup c = getColumn(n);
            int ncm = c.getColumnCount();
            for (int m = 0; m < ncm; m++)
            {
                c.getColumn(m).resolveName(q, (count == 1) ? (-1) : (n), ((count == 1) && (ncm == 1)) ? (-1) : (m), unnamedIn, unnamedOut);
            }
        }
    }

    private void load()
    {
        if (!isLoaded())
        {
            // Set before reading so that the getColumn and getColumnCount calls made while loading
            // do not start a second load; a failed load is not retried.
            setLoaded(true);
            JdbcQuery q = this.context.getQuery();
            // The book lock is held for the whole read, including the early returns, and finally
            // releases it.
            q.getBook().getLock();
            WrappedConnection con = null;
            ResultSet rs = null;
            try
            {
                JDBC jdbcSource = (JDBC) q.getDataSource();
                if (jdbcSource == null) return;
                con = jdbcSource.getConnection();
                if (con == null) return;
                DatabaseMetaData dmd = con.getMetaData();
                if (dmd == null) return;
                rs = dmd.getProcedureColumns(this.getCatalog(), this.getSchema(), this.getProcedureName(), null);
                if (rs == null) return;
                while(rs.next())
                {
                    addColumn(new ProcedureColumn(rs));
                }
                rs.close();
                rs = null;
                // Names are applied only after every row has been read; an exception skips naming
                // and keeps the columns gathered so far.
                applyNames(q, context.getUnnamedInName(), context.getUnnamedOutName());
            }
            catch (Exception e)
            {
            }
            finally
            {
                if (rs != null) try { rs.close(); } catch (Exception t) { }
                if (con != null) try { con.close(); } catch (Exception t) { }
                q.getBook().releaseLock();
            }
        }
    }

    int getColumnCount()
    {
        load();
        return (this.columns == null) ? 0 : this.columns.size();
    }

    ProcedureColumnGroup getColumn(int position)
    {
        load();
        return (ProcedureColumnGroup) this.columns.get(position);
    }

    boolean isLoaded() { return this.loaded; }

    void setLoaded(boolean loaded) { this.loaded = loaded; }

    /**
     * For example, schema S and procedure P give {CALL S.P()} or begin S.P(); end;, with each name
     * passed through quoteName; an empty schema drops the qualifier.
     */
    String buildCallSql(boolean oracle)
    {
        StringBuffer sb = new StringBuffer();
        if (oracle) sb.append("begin ");
        else sb.append("{");
        if (!oracle) sb.append("CALL ");
        String sch = getSchema();
        if (!StringHelpers.isNullOrEmpty(sch))
        {
            sb.append(ProcedureColumnGroup.quoteName(sch, oracle));
            sb.append(".");
        }
        sb.append(ProcedureColumnGroup.quoteName(getProcedureName(), oracle));
        sb.append("()");
        if (oracle) sb.append("; end;");
        else sb.append("}");
        return sb.toString();
    }
}
