/*
 * Holds one parameter row read from a JDBC procedure-column result set. resolveName turns its name
 * into a valid sheet name that is prefixed with the data source and query names. Null text columns
 * are passed through StringHelpers.toEmptyIfPossible when read.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.JdbcQuery;
import com.f1j.spreadsheet.CellData;
import com.quavivan.util.StringHelpers;

import java.sql.ResultSet;
import java.sql.SQLException;

class ProcedureColumn
{
    private String columnName;
    private int columnType;
    private int dataType;
    private String typeName;
    private int nullable;
    private String remarks;

    ProcedureColumn(ResultSet rs)
        throws SQLException
    {
        this.columnName = StringHelpers.toEmptyIfPossible(rs.getString("COLUMN_NAME"), true);
        this.columnType = rs.getShort("COLUMN_TYPE");
        this.dataType = rs.getInt("DATA_TYPE");
        this.typeName = StringHelpers.toEmptyIfPossible(rs.getString("TYPE_NAME"), true);
        this.nullable = rs.getShort("NULLABLE");
        this.remarks = StringHelpers.toEmptyIfPossible(rs.getString("REMARKS"), true);
    }

    /**
     * An unnamed column gets a default prefix: unnamedIn when the type code is 3, unnamedOut
     * otherwise. It then gets one-based group and argument numbers, and either number is left out
     * when its value is -1; e.g. ret 1 and arg 0 give prefix + "2_1". Every name is then prefixed
     * with the data source and query names and made valid for the book's group, and one leading
     * underscore is dropped.
     */
    void resolveName(JdbcQuery q, int ret, int arg, String unnamedIn, String unnamedOut)
    {
        if (StringHelpers.isNullOrEmpty(this.columnName))
        {
            this.columnName = (this.columnType == 3) ? (unnamedIn) : (unnamedOut);
            if (ret >= 0) this.columnName =this.columnName + (ret+1);
            if (arg >= 0)
            {
                if (ret >= 0) this.columnName = this.columnName + "_";
                this.columnName = this.columnName + (arg+1);
            }
        }
        else
        {
            this.columnName = CellData.toValidName(q.getBook().getGroup(), this.columnName);
            if (this.columnName.indexOf('_') == 0) this.columnName = this.columnName.substring(1);
        }
        this.columnName = CellData.toValidName(q.getBook().getGroup(), q.getDataSource().getName() + '_' + q.getName() + '_' + this.columnName);
        if (this.columnName.indexOf('_') == 0) this.columnName = this.columnName.substring(1);
    }

    String getColumnName() { return this.columnName; }

    int getColumnType() { return this.columnType; }

    int getDataType() { return this.dataType; }

    String getTypeName() { return this.typeName; }

    boolean isNullable()
    {
        return true;
    }

    String getRemarks() { return this.remarks; }
}
