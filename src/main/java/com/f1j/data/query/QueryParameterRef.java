/*
 * Ties one positional parameter of a data query to a report parameter of the book, which holds the
 * parameter's value and type. The package-private constructor maps the SQL type code to a report
 * parameter type and can check the given value against it. It then finds the report parameter by
 * name or creates it, and later calls read and write through that object. A flags bitmask records
 * the input, output, named, ad hoc and resolved states, and resolveNamedParameter can swap in a
 * different report parameter once. createUniqueName builds names for new parameters.
 */
package com.f1j.data.query;

import com.obvivio.util.DebugLog;
import com.f1j.data.Resources;
import com.f1j.data.plugin.ParameterCollection;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.ss.report.ReportParameter;
import com.f1j.ss.report.ReportParameterCollection;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.DateTime;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.Obj;
import com.quavivan.util.ObjConst;
import com.quavivan.util.ParseCursor;

public class QueryParameterRef extends Obj implements DatabaseQueryParameter {
    protected int index;
    protected String column;
    /**
     * Bitmask: 0x1 input, 0x2 output, 0x4 named, 0x8 or 0x10 ad hoc, 0x20 named parameter already
     * resolved.
     */
    protected int flags;
    protected DataQueryImpl query;
    protected ReportParameter reportParameter;
    /**
     * Raw SQL type code; a value above 16384 holds a report parameter type offset by 16384, as
     * resolveNamedParameter stores it.
     */
    protected int sqlType;
    /**
     * Shared by all instances; it is loaded from the resources of the first book passed to
     * createUniqueName and reused for every later book.
     */
    private static String parameterNamePrefix;

    /**
     * When updateValue is on and the value does not fit the mapped type, this throws before any
     * field is set, so no report parameter is created or changed.
     */
    QueryParameterRef(final DataQueryImpl dataQueryImpl, final int index, final int sqlType, final int flags, final String value, final String parameterName, final String column, final boolean showInList, final boolean updateValue) throws F1Exception {
        final int parameterType = mapSqlType(sqlType);
        if (updateValue) {
            validateValue(dataQueryImpl.getBook().getGroup(), parameterType, value);
        }
        this.index = index;
        this.flags = flags;
        this.column = column;
        this.query = dataQueryImpl;
        this.sqlType = sqlType;
        final ReportParameterCollection reportParameterCollection = this.query.getBook().getReportParameterCollection(showInList);
        // A null name takes the collection's next unnamed name, so the lookup and the creation
        // below use the same name.
        String uniqueUnnamedParameter = parameterName;
        if (uniqueUnnamedParameter == null) {
            uniqueUnnamedParameter = reportParameterCollection.getNextUnnamedParameter();
        }
        this.reportParameter = this.query.getBook().getReportParameterCollection(showInList).findParameter(uniqueUnnamedParameter);
        if (this.reportParameter == null) {
            String initialValue = value;
            if (initialValue == null) {
                initialValue = "";
            }
            // A book without a first sheet never lists a new parameter, whatever showInList asked
            // for.
            boolean showInParameterList = showInList;
            if (this.query.getBook().getSheet(0) == null) {
                showInParameterList = false;
            }
            // Relies on flags having been assigned above, because both the output bit and
            // isAdHocParameter read this.flags.
            this.reportParameter = reportParameterCollection.factory(uniqueUnnamedParameter, ReportParameter.EType.getType((short)parameterType), initialValue, (this.flags & 0x2) != 0x0, !this.isAdHocParameter(), true, showInParameterList);
        }
        else if (updateValue) {
            String newValue = value;
            if (newValue == null) {
                newValue = "";
            }
            // For a hidden parameter bound to a defined name, the value and type go through
            // setUpdateValueAndType even when they are unchanged.
            if (!showInList && this.reportParameter.hasDefinedName()) {
                this.reportParameter.setUpdateValueAndType(newValue, ReportParameter.EType.getType((short)parameterType));
            }
            else if (!newValue.equals(this.reportParameter.getValueLocal()) || parameterType != this.reportParameter.getType().getShortType()) {
                this.reportParameter.setParameterValues(newValue, ReportParameter.EType.getType((short)parameterType), false, true);
            }
        }
    }
    
    /**
     * Wraps an existing report parameter without validation. The SQL type is fixed at 1, which
     * mapSqlType treats as type 1, and the output bit is pushed onto the report parameter.
     */
    public QueryParameterRef(final DataQueryImpl query, final int index, final int flags, final ReportParameter reportParameter, final String column) {
        this.index = index;
        this.flags = flags;
        this.column = column;
        this.query = query;
        this.reportParameter = reportParameter;
        this.sqlType = 1;
        this.reportParameter.getImpl().setOutputParameter((this.flags & 0x2) != 0x0);
    }
    
    @Override
    public Copyable clone(final CopyInfo copyInfo) {
        // The copy shares this query and this report parameter object and goes through the
        // wrapping constructor, so its SQL type is 1 whatever this one's is.
        return new QueryParameterRef(this.query, this.index, this.flags, this.reportParameter, this.column);
    }
    
    public String getColumn() {
        return this.column;
    }
    
    public int getIndex() {
        return this.index;
    }
    
    public String getName() {
        return this.reportParameter.getName();
    }
    
    /**
     * Replaces the linked report parameter; the flags and SQL type stay as they were.
     */
    public void refreshReportParameter(final ReportParameter reportParameter) {
        this.reportParameter = reportParameter;
    }
    
    /**
     * Returns the report parameter type in SQL-code form, so mapSqlType reverses it: type 3 gives
     * 16387, and mapSqlType(16387) gives 3 again. Zero and negative types pass through unchanged,
     * and 0 is returned when reading fails.
     */
    public int getType() {
        try {
            final short shortType = this.reportParameter.getType().getShortType();
            int n = shortType;
            // positive parameter types are reported offset by 16384
            if (shortType > 0) {
                n = shortType + 16384;
            }
            return n;
        }
        catch (Exception ex) {
            DebugLog.logError(ex, "Error getting type on Parameter Ref");
            return 0;
        }
    }
    
    public int getSQLType() {
        return this.sqlType;
    }
    
    /**
     * Any failure is logged and reported as an empty string, so callers cannot tell it apart from
     * an empty value.
     */
    public String getValue() {
        try {
            return this.reportParameter.getValueLocal();
        }
        catch (Exception ex) {
            DebugLog.logError(ex, "Error getting value on Parameter Ref");
            return "";
        }
    }
    
    /**
     * Failures are logged and otherwise ignored.
     */
    public void setValue(final String valueLocal) {
        try {
            this.reportParameter.setValueLocal(valueLocal);
        }
        catch (Exception ex) {
            DebugLog.logError(ex, "Error setting value on Parameter Ref");
        }
    }
    
    /**
     * Throws error 2 when there is no report parameter. In preview mode the preview value is used,
     * otherwise the formula value.
     */
    public QueryValue getQueryValue() throws F1Exception {
        QueryValue queryValue;
        if (this.reportParameter == null) {
            ObjConst.throwError((short)2);
        }
        if (this.query.isPreviewMode()) {
            queryValue = this.reportParameter.getQueryPreviewValue();
        }
        else {
            queryValue = this.reportParameter.getQueryFormulaValue();
        }
        return queryValue;
    }
    
    public int getFlags() {
        return this.flags;
    }
    
    @Override
    public boolean isAdHocParameter() {
        // Either ad hoc bit makes the parameter ad hoc.
        return (this.flags & 0x8) != 0x0 || (this.flags & 0x10) != 0x0;
    }
    
    @Override
    public boolean isAdHocTrue() {
        // Tests only 0x10: flags 0x8 give ad hoc and true, while flags 0x10 give ad hoc and false.
        // A parameter with neither bit also returns true.
        return (this.flags & 0x10) == 0x0;
    }
    
    public boolean isOutputParameter() {
        return (this.flags & 0x2) != 0x0;
    }
    
    /**
     * Types 1, 6 and -10 and null values are accepted unchecked. So is text that is empty after
     * trimming and removing one pair of enclosing quotes, such as a bare pair of quotes. Otherwise
     * the whole text must parse for its type or error 73 is thrown, and a type with no case here
     * throws error 72.
     */
    private static void validateValue(final Group group, final int type, final String value) throws F1Exception {
        if (type != 6 && value != null && type != 1 && type != -10) {
            String trimmed = value.trim();
            if (trimmed.startsWith("\"") && trimmed.endsWith("\"")) {
                trimmed = trimmed.substring(1, trimmed.length() - 1);
            }
            if (trimmed.length() < 1) {
                return;
            }
            final ParseCursor stringParser = group.getStringParser(trimmed);
            try {
                final BasicLocaleInfo basicLocaleInfo = group.getBasicLocaleInfo();
                switch (type) {
                    case 2: {
                        // The atEnd test rejects trailing text, so only a whole integer passes.
                        if (!stringParser.parseInt() || !stringParser.atEnd()) {
                            ObjConst.throwError((short)73);
                            break;
                        }
                        break;
                    }
                    case 3:
                    case 5: {
                        // The thousands and decimal separators come from the group's locale.
                        if (!stringParser.parseNumber(basicLocaleInfo.m_ctThousandsSeparator, basicLocaleInfo.m_ctDecimalSeparator) || !stringParser.atEnd()) {
                            ObjConst.throwError((short)73);
                            break;
                        }
                        break;
                    }
                    case 4: {
                        final DateTime dateTime = new DateTime();
                        if (dateTime.stringToDateTime(group, stringParser, null)) {
                            // The parsed date must also convert to a number.
                            if (!dateTime.dateTimeToNumber()) {
                                ObjConst.throwError((short)73);
                                break;
                            }
                            break;
                        }
                        else {
                            // not a date string; accept a numeric date serial instead
                            final ParseCursor stringParser2 = group.getStringParser(trimmed);
                            try {
                                // The number must be a date serial that DateTime.isValidDate
                                // accepts.
                                if (!stringParser2.parseNumber(basicLocaleInfo.m_ctThousandsSeparator, basicLocaleInfo.m_ctDecimalSeparator) || !stringParser2.atEnd() || !DateTime.isValidDate(stringParser2.number)) {
                                    ObjConst.throwError((short)73);
                                    break;
                                }
                                break;
                            }
                            finally {
                                // The second parser is released here and the first one in the
                                // outer finally.
                                group.release(stringParser2);
                            }
                        }
                    }
                    default: {
                        ObjConst.throwError((short)72);
                        break;
                    }
                }
            }
            finally {
                // Every parser taken from the group is handed back on every path, including paths
                // that throw.
                group.release(stringParser);
                final ParseCursor parseCursor = null;
            }
        }
    }
    
    public boolean isNamedParameter() {
        return (this.flags & 0x4) != 0x0;
    }
    
    @Override
    public boolean hasValue() {
        // The book lock is held while the value is read and always released in finally. An
        // F1Exception, such as the one for a missing report parameter, counts as having no value.
        this.query.getBook().getLock();
        try {
            return !this.getQueryValue().isNull();
        }
        catch (F1Exception ex) {
            return false;
        }
        finally {
            this.query.getBook().releaseLock();
        }
    }
    
    /**
     * Builds a placeholder comparison; for example, column "ID" gives "ID=?", and a null column
     * appends "null".
     */
    public String toWhereClause() {
        final StringBuffer sb = new StringBuffer();
        sb.append(this.getColumn());
        sb.append("=");
        sb.append('?');
        return sb.toString();
    }
    
    public boolean isInputParameter() {
        return (this.flags & 0x1) != 0x0;
    }
    
    /**
     * The current parameter's value is read as the name of another hidden parameter. When that
     * parameter is found, the placeholder is deleted from the collection by name and replaced.
     * sqlType is then stored with the 16384 offset, so mapSqlType gives back the found parameter's
     * type.
     */
    public void resolveNamedParameter() {
        // flag 0x20 marks the parameter as already resolved
        if ((this.flags & 0x20) == 0x0) {
            final ParameterCollection reportParameterCollection = this.query.getBook().getReportParameterCollection(false);
            final ReportParameter parameter = reportParameterCollection.findParameter(this.reportParameter.getValueLocal());
            if (parameter != null) {
                reportParameterCollection.delete(this.reportParameter.getName());
                this.reportParameter = parameter;
                this.sqlType = parameter.getType().getShortType() + 16384;
            }
            // Set whether or not a match was found, so later calls do nothing.
            this.flags |= 0x20;
        }
    }
    
    /**
     * Sets only the named bit; no parameter lookup or swap happens here.
     */
    public void convertToNamed() {
        this.flags |= 0x4;
    }
    
    // Maps an SQL type code to a report parameter type.
    private static int mapSqlType(final int sqlType) {
        // Codes above 16384, such as those from getType or resolveNamedParameter, lose the offset;
        // 16384 itself falls to the default. The listed codes group into 3, 2 and 4, which
        // validateValue checks as number, integer and date, and any other code gives 1, which is
        // not checked.
        if (sqlType > 16384) {
            return sqlType - 16384;
        }
        if (sqlType == -10) {
            return sqlType;
        }
        switch (sqlType) {
            case 2:
            case 3:
            case 6:
            case 7:
            case 8: {
                return 3;
            }
            case -7:
            case -5:
            case -6:
            case 4:
            case 5: {
                return 2;
            }
            case 91: {
                return 4;
            }
            case 92:
            case 93: {
                return 4;
            }
            default: {
                return 1;
            }
        }
    }
    
    /**
     * For example, source "My DB", query "Q-1" and index 0 give "My_DB_Q_1_" plus the prefix and
     * "1". That text is then passed to getUniqueName of the hidden collection.
     */
    public static String createUniqueName(final BookImpl bookImpl, final DataQuery dataQuery, final int index) {
        if (QueryParameterRef.parameterNamePrefix == null) {
            QueryParameterRef.parameterNamePrefix = Resources.getResources(bookImpl.getGroup()).getString(1073741857);
        }
        final StringBuffer sb = new StringBuffer();
        appendSanitized(sb, dataQuery.getDataSource().getName());
        sb.append('_');
        appendSanitized(sb, dataQuery.getName());
        sb.append('_');
        sb.append(QueryParameterRef.parameterNamePrefix).append(index + 1);
        return bookImpl.getReportParameterCollection(false).getUniqueName(sb.toString());
    }
    
    /**
     * Keeps Unicode letters and digits and writes one underscore for each other character, so the
     * length is kept; a null text throws.
     */
    private static void appendSanitized(final StringBuffer sb, final String text) {
        for (int length = text.length(), i = 0; i < length; ++i) {
            final char char1 = text.charAt(i);
            if (Character.isLetterOrDigit(char1)) {
                sb.append(char1);
            }
            else {
                sb.append('_');
            }
        }
    }
}
