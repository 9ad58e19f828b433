/*
 * Keeps a query definition's fields in an editable grid and writes them back. Each grid column is
 * one field, and fixed grid rows hold its attributes: row 0 the table, 1 the column name, 2 the
 * operator (shown only in SQL mode), 3 the sort, 4 a boolean that becomes the field's hidden flag,
 * 5 the alias, and rows 6 onward one filter per level. In getValue, setValue and getCellText the
 * first index is the attribute row and the second is the field. setTable wires the JTable and runs
 * reload, which fills the grid from the query. Cell edits arrive through the static convert
 * methods, which normalize the text and return -1 or a message code. applyQuery rebuilds the
 * query's fields, sorts and filters from the grid.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Column;
import com.f1j.data.jdbc.DataObject;
import com.f1j.data.jdbc.Identifier;
import com.f1j.data.jdbc.QualifiedName;
import com.f1j.data.jdbc.QueryDefinition;
import com.f1j.data.jdbc.QueryField;
import com.f1j.data.jdbc.QueryFilter;
import com.f1j.data.jdbc.QuerySort;
import com.f1j.data.jdbc.Table;
import com.f1j.data.query.ESortType;
import com.f1j.data.query.FilterPart;
import com.f1j.data.query.FilterReference;
import com.f1j.data.query.JdbcQuery;
import com.f1j.swing.tools.GridTableModel;
import com.quavivan.util.F1Exception;
import com.quavivan.util.StringHelpers;

import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.TableModel;

class QueryParamsModel
{
    private final QueryDefinition query;

    /**
     * Reused on each bindParameters call, so it is cleared first and holds only that call's
     * parameters.
     */
    private final List bindList = new Vector();

    private JTable table;

    private GridTableModel grid = new GridTableModel(true);

    private ParamTableModel model;

    private boolean sqlMode;

    private final ParamEventSource events = new ParamEventSource(this);

    private QueryEditor.ParamEventListener listener;

    /**
     * Group prefix handed to the query at the start of applyQuery.
     */
    private String defaultPrefix = "Parameter";

    QueryParamsModel(QueryDefinition qd)
    {
        this.query = qd;
        // The query's keep-empty flag doubles as SQL mode, and applyQuery writes the mode back the
        // same way.
        this.sqlMode = qd.isKeepEmpty();
        if (isSqlMode())
        {
            grid.showRow(2);
        }
        else
        {
            grid.hideRow(2);
        }
        model = new ParamTableModel(this, grid);
    }

    // Needs to be set by the view
    void setListener(QueryEditor.ParamEventListener lsnr)
    {
        this.listener = lsnr;
    }

    void setTable(JTable tab)
    {
        this.table = tab;
        grid.setColumnModel(table.getColumnModel());
        // reload fills the grid here and asks the listener for operator and sort texts, so
        // setListener must be called before setTable.
        reload();
    }

    /** Reads a grid cell. */
    Object getValue(int column, int row)
    {
        return grid.getCellValue(column, row, true);
    }

    void setValue(Object value, int column, int row)
    {
        grid.setCellValue(value, column, row, true, true);
    }

    int getColumnKind(int col)
    {
        return grid.getColumnKind(col);
    }

    /**
     * When the table model has columns, its last column is reused if its row-1 value is null or
     * empty; otherwise a new field is appended. With no columns, one field is appended and 0 is
     * returned. The result is the index that now holds the normalized name.
     */
    int appendColumn(Identifier col) throws F1Exception
    {
        int ret;
        if (model.getColumnCount() > 0)
        {
            int column = model.getColumnCount() - 1;
            // Reuse the existing column if it is empty
            Object colText = model.getValueAt(1, column);
            if (colText == null)
            {
                // Use the existing column
                model.setValueAt(col.toNormalizedString(query), 1, column);
                ret = column;
            }
            else if (((String)colText).length() > 0)
            {
                // Make a new column to populate
                ret = insertRow(-1);
                model.setValueAt(col.toNormalizedString(query), 1, ret);
            }
            else
            {
                // Use the existing column
                model.setValueAt(col.toNormalizedString(query), 1, column);
                ret = column;
            }
        }
        else
        {
            insertRow(-1);
            model.setValueAt(col.toNormalizedString(query), 1, 0);
            ret = 0;
        }
        return ret;
    }

    int insertRow(int row) throws F1Exception
    {
        // Holds one starting value per attribute row, 0 through 11: blanks everywhere except FALSE
        // in row 4 and null in row 5. A row of -1 appends the field at the end, and any other
        // value inserts it at that index.
        Object[] rowData = {"", "",  "", "", Boolean.FALSE, null, "", "", "", "", "", ""};
        if (row == -1)
        {
            return grid.appendColumn(" ", rowData, Boolean.FALSE, 100);
        }
        else
        {
            return grid.insertColumn(row, " ", rowData, Boolean.FALSE, 100);
        }
    }

    String getNormalizedName(Identifier col)
    {
        return col.toNormalizedString(query);
    }

    void clearRow(int column) throws F1Exception
    {
        // The last remaining field is blanked instead of deleted, so the grid keeps one field;
        // rows 6 and up are its filter cells.
        if (grid.getColumnCount() == 1)
        {
            grid.setValueAt("", 1, column);
            grid.setValueAt("", 0, column);
            grid.setValueAt("", 3, column);
            grid.setValueAt("", 2, column);
            grid.setValueAt(Boolean.FALSE, 4, column);
            grid.setValueAt("", 5, column);
            int end = grid.getDataRowCount();
            for (int row = 6; row < end; row++)
            {
                grid.setValueAt("", row, column);
            }
        }
        else
        {
            grid.deleteColumn(column);
        }
    }

    String normalizeName(String colName)
    {
        // Text that names a loaded column is replaced by that column's normalized identifier; any
        // other text comes back as given, untrimmed.
        DataObject obj = query.findLoadedColumnByName(colName.trim());
        if (obj != null)
        {
            colName = obj.getIdentifier().toNormalizedString(query, false, false, true);
        }
        return colName;
    }

    TableModel getModel()
    {
        return model;
    }

    QueryDefinition getQuery()
    {
        return query;
    }

    String[] getRowColumnNames(int column)
    {
        // Only a row-0 table that is shown counts; otherwise null is passed to the query.
        return query.getNormalizedColumnNames(getTableAt(column, true));
    }

    String getCellText(int x, int y)
    {
        return asString(getValue(x, y));
    }

    Vector getColumnList()
    {
        return query.getTablesByType(true, true, true, true);
    }

    boolean isSqlMode()
    {
        return sqlMode;
    }

    /**
     * The flag is set before the wildcard check and turned back off when a wildcard refuses the
     * switch, so a warning thrown here leaves SQL mode off and row 2 as it was.
     */
    void setSqlMode(boolean sql) throws QueryEditor.WarningException
    {
        if (sqlMode != sql)
        {
            sqlMode = sql;
            if (sqlMode)
            {
                // Every field is checked, and the first one with a * column refuses the switch.
                for (int row = 0, nRows = grid.getColumnCount(); row < nRows; ++row)
                {
                    if (hasWildcard(row))
                    {
                        sqlMode = false;
                        throw new SqlMessages.Warning(1073741866) {};
                    }
                }
            }
            if (sqlMode)
            {
                grid.showRow(2);
            }
            else
            {
                grid.hideRow(2);
            }
        }
    }

    boolean isKeyColumn(int rowIdx)
    {
        // True only when row 1 names a column that the query finds and that reports isText.
        String text = getCellText(1, rowIdx);
        Column col = query.findColumnByName(text);
        return col != null && col.isText() ;
    }

    Table getRowTable(int rowIdx)
    {
        Identifier colId = resolveIdentifier(rowIdx);
        Column col = query.findColumn(colId);
        return col != null ? col.getTable() : null;
    }

    /**
     * When the column text has no schema part, the row-0 table qualifies it, and the text's table
     * part is used as the column name. The qualified form is kept only if the query finds that
     * column.
     */
    private Identifier resolveIdentifier(int rowIdx)
    {
        // Is the columnID complete?
        Identifier colId = query.toIdentifier(getCellText(1, rowIdx));
        if (colId.getSchema() == null)
        {
            // Is there a table in the rowIdx
            Object obj = grid.getValueAt(0, rowIdx);
            if (obj instanceof Table)
            {
                Identifier tblId = ((Table)obj).getIdentifier();
                Identifier fullId = new Identifier(tblId, colId.getTable());
                if (query.findColumn(fullId) != null)
                {
                    colId = fullId;
                }
            }
        }
        return colId;
    }

    boolean usesColumn(Column col)
    {
        // Each field's row-1 text is looked up as a loaded column and compared with col through
        // equals.
        for (int row = 0, rows = grid.getColumnCount(); row < rows; row++)
        {
            String rowColumn = getCellText(1, row);
            DataObject gridColumnID = query.findLoadedColumnByName(rowColumn);
            if (col.equals(gridColumnID))
            {
                return true;
            }
        }
        return false;
    }

    void removeTable(Table table) throws F1Exception
    {
        // Walks the fields from last to first because clearRow may delete the current grid column,
        // which would shift the indexes of the fields not yet visited.
        for (int row = grid.getColumnCount(); --row >= 0;)
        {
            // Row is of the table we are removing
            String rowName = getCellText(1, row);
            // Default to not removing
            boolean remove = false;
            // Is the text we got possibly a column
            if (rowName != null)
            {
                // Is the column on this row from the table to clear
                Column rowColumn = query.findColumnByName(rowName);
                if (rowColumn != null && rowColumn.getTable().getName().equals(table.getName()))
                {
                    // Roll the column up and clear it
                    clearRow(row);
                    remove = true;
                }
            }
            if (!remove)
            {
                // A field whose column is not from the table still loses its row-0 table when that
                // cell holds the table being removed.
                Table gridTable = getTableAt(row, false);
                if (table.equals(gridTable))
                {
                    grid.setValueAt("", 0, row);
                }
            }
        }
    }

    boolean isValidGroup(String text)
    {
        text = text.trim();
        // Text that is not a filter reference always passes; a reference must be valid in the
        // book's group.
        if (FilterReference.isReference(text))
        {
            if (!FilterReference.isValid(query.getBook().getGroup(), text))
            {
                return false;
            }
        }
        return true;
    }

    void applyQuery(int reportType) throws F1Exception, QueryEditor.WarningException
    {
        // The query's fields and sorts are cleared and the mode is written back before the grid is
        // read, so the grid fully replaces them.
        query.setGroupPrefix(defaultPrefix);
        query.clearFields();
        query.resetFields();
        query.clearSorts();
        query.setKeepEmpty(isSqlMode());

        int nHidden = 0;
        int columnCount = table.getColumnCount();
        for (int column = 0; column < columnCount; ++column)
        {
            // Fields are added in on-screen column order, while each field's cells are read
            // through its model index; addDefaultSort receives the view index.
            int col = table.convertColumnIndexToModel(column);
            QueryField field = createQueryField(col);
            if (field != null)
            {
                query.insertField(field, -1);
                ESortType sortType = field.getSortType();
                if (sortType.isSorting())
                {
                    query.addDefaultSort(field, column, sortType);
                }
                if (field.isHidden())
                {
                    ++nHidden;
                }

                // Create filters
                int rows = grid.getDataRowCount();
                // Filter row 6 is level 0, row 7 is level 1, and so on; empty cells add no filter.
                for (int row = 6; row < rows; ++row)
                {
                    // Filter cells are read through the model index, like the field's other cells.
                    String value = getCellText(row, col);
                    if (!StringHelpers.isNullOrEmpty(value))
                    {
                        addFilterValue(field, value, row - 6);
                    }
                }
            }
        }

        // Runs after all fields and filters exist, so every filter reference is checked against
        // the finished query.
        validateSortGroups();

        // Report type 2 needs at least one field with the row-4 flag set. Otherwise a warning is
        // thrown after the query has already been rebuilt.
        if (nHidden == 0 &&  reportType == 2)
        {
            throw new SqlMessages.Warning(1073741868) {};
        }
    }

    // Checks that every filter reference is valid in the book's group
    private void validateSortGroups() throws F1Exception, QueryEditor.WarningException
    {

        // The filter list is read after toSql. A null list passes, and the first reference that is
        // not valid in the book's group throws a warning.
        query.toSql();
        List filters = query.getFilterList();
        if (filters != null)
        {

            for (int i = 0; i < filters.size(); i++)
            {
                FilterPart filter = (FilterPart) filters.get(i);
                String filterGroup = filter.getReference();
                if (!FilterReference.isValid(query.getBook().getGroup(), filterGroup))
                {
                    throw new SqlMessages.Warning(1073741907) {};
                }
            }
        }

    }


    /* Static private methods */

    private static String asString(Object obj)
    {
        return (obj instanceof String) ? (String)obj : null;
    }

    /* Instance private methods */

    private String buildFilterText(List filterList)
    {
        StringBuffer filterText = new StringBuffer("");
        // Joins each filter's type and comparison strings with AND. With exactly one filter a
        // leading = is dropped and double quotes become single, e.g. ="abc" becomes 'abc'. An
        // empty or null list gives an empty string.
        int n = (filterList == null) ? 0 : filterList.size();
        for (int i = 0; i < n; ++i)
        {
            QueryFilter filter = (QueryFilter) filterList.get(i);
            if (i > 0)
            {
                filterText.append(" AND ");
            }
            String tpe = filter.getTypeString();
            filterText.append(tpe);
            String comparison = filter.getComparisonString();
            filterText.append(comparison);
        }
        String text = filterText.toString();
        if (n == 1)
        {
            // Get rid of equals if first of list
            text = stripEquals(text);
            // Make double quotes into single quotes
            text = toSqlQuotes(text);
            return text;
        }
        return text;
    }

    private void addFilterValue(QueryField field, String value, int lvl)
    {
        StringBuffer text = new StringBuffer();
        // value must be non-empty, and applyQuery skips empty cells. A value starting with a
        // digit, a quote, :, ? or a non-ad-hoc { gets = in front, e.g. 5 becomes =5, while >5
        // stays as typed.
        char ch = value.charAt(0);
        if (Character.isDigit(ch) || ch == '"' || ch == '\'' || ch == ':' || ch == '?'
            || (ch == '{' && !QueryFilter.isAdHoc(value)))
        {
            text.append('=');
        }
        text.append(value);
        query.addFilter(field, -1, text.toString(), lvl, (short)-1);
    }

    private void reload()
    {
        // Any F1Exception stops loading where it is and leaves the grid partly filled.
        try
        {
            try
            {
                // A warning here leaves SQL mode off, because setSqlMode clears the flag before it
                // throws.
                setSqlMode(query.isKeepEmpty());  // Warning if wild cards and sql
            }
            catch (QueryEditor.WarningException e)
            {
                // ignoring warnings from here
            }
            query.normalizeSorts();
            int len = query.getFieldCount();
            for (int row = 0; row < len; ++row)
            {
                QueryField field = query.getField(row);
                // The cells below are addressed by the field index, so the column appended here
                // must land at that index.
                insertRow(-1);
                setColumnValue(field.getNormalizedName(), row);
                // The field's hidden flag is shown as the row-4 boolean.
                setRequired(field.isHidden() ? Boolean.TRUE : Boolean.FALSE, row);
                if (field.getAlias() != null)
                {
                    setDescription(field.getAlias(), row);
                }
                // Only kind 1 fields in SQL mode show an aggregate operator.
                if (isSqlMode() && field.getKind() == 1)
                {
                    // Set to current aggregate function
                    setOperator(listener.getOperatorText(field.getAggregate()), row);
                }
                for (int lvl = 0; lvl <= field.getMaxLevel(); ++lvl)
                {
                    // Filter level n is stored in row 6 + n, and a missing row is appended before
                    // it is written.
                    if (6 + lvl >= grid.getDataRowCount())
                    {
                        grid.appendRow("");
                    }
                    setFilterValue(buildFilterText(field.getFiltersAt(lvl)), 6 + lvl, row);
                }
            }
            final int nSorts = query.getSortCount();
            for (int nSort = 0; nSort < nSorts; ++nSort)
            {
                QuerySort sort = query.getSort(nSort);
                QueryField field = sort.getField();

                int index = sort.getPosition();
                // A sort without a position falls back to its field's index, and when neither is
                // found the sort is not shown. Ascending maps to sort text 0 and descending to
                // sort text 1.
                if (index == -1)
                {
                    index = indexOfField(field);
                }
                if (index != -1)
                {
                    if (query.getSort(nSort).isAscending())
                    {
                        setSortOrder(listener.getSortText(0), index);
                    }
                    else if (query.getSort(nSort).isDescending())
                    {
                        setSortOrder(listener.getSortText(1), index);
                    }
                }
            }
            // Always leave one grid showing if none defined
            len = grid.getColumnCount();
            if (len == 0)
            {
                insertRow(-1);
            }
        }
        catch (F1Exception e)
        {
        }
    }

    /**
     * Returns null for anything that is not a Table and for a Table that is not shown.
     */
    private Table asShownTable(Object obj)
    {
        Table table = asTable(obj);
        if (table != null)
        {
            table = table.isShown() ? table : null;
        }
        return table;
    }

    private Table getTableAt(int col, boolean shownOnly)
    {
        Object obj = grid.getValueAt(0, col);
        return shownOnly ? asShownTable(obj) : asTable(obj);
    }

    private Table asTable(Object obj)
    {
        return (obj instanceof Table) ? (Table)obj : null;
    }

    /**
     * Converter between report text and object in item editor text area
     */
    private int setTableAndColumn(Object obj, int row)
    {
        // Stores obj in row 0. When obj is a Table whose name differs from the schema part of the
        // column text, that text's table part is looked up in the new table and row 1 is rewritten
        // with the column's absolute name. Always returns -1.
        Table table = asTable(obj);
        grid.setCellValue(obj, 0, row, true, true);
        // Get current column name
        QualifiedName colID = query.toIdentifier(getCellText(1, row));
        if (table != null && !table.getName().equals(colID.getSchema()))
        {
            // Qualify the column name with the selected table
            Column col = table.getColumn(colID.getTable());
            if (col != null)
            {
                grid.setValueAt(col.getAbsoluteName(), 1, row);
            }
        }
        return -1;
    }

    /**
     * Converter between report text and object in item editor text area
     */
    private int setColumnValue(Object obj, int column)
    {
        // Non-text or empty input deselects the field and writes an empty name. Other text is
        // qualified by the row-0 table when possible, and row 0 is then replaced by the table of
        // the resolved column, or blanked when nothing resolves.
        String colText = "";
        int retValue = -1;
        // Check the object
        if (!(obj instanceof String))
        {
            // Clear the row
            grid.setColumnSelected(column, Boolean.FALSE);
        }
        else
        {
            colText = (String)obj;
            // Check for an empty string
            if (colText.length() == 0)
            {
                // Clear the row
                grid.setColumnSelected(column, Boolean.FALSE);
            }
            else
            {
                // Default the operator if unset
                if (((String)grid.getValueAt(2, column)).length() == 0)
                {
                    // Only an empty operator cell is filled, using operator text 0.
                    grid.setCellValue(listener.getOperatorText(0), 2, column, true, false);
                }
                Identifier columnID = query.toIdentifier(colText);
                if (columnID.getSchema() == null)
                {
                    // Is there a table in the column
                    Object obj2 = grid.getValueAt(0, column);
                    if (obj2 instanceof Table)
                    {
                        Identifier tblId = ((Table) obj2).getIdentifier();
                        Identifier fullId = new Identifier(tblId, columnID.getTable());
                        Column col = query.findColumn(fullId);
                        if (col != null)
                        {
                            columnID = fullId;
                            colText = col.getIdentifier().toNormalizedString(query);
                        }
                    }
                }
                // Find the table and column indicated by the name
                Column column2 = query.lookupColumn(columnID);
                if (column2 == null)
                {
                    grid.setValueAt("", 0, column);
                }
                else
                {
                    grid.setValueAt(column2.getTable(), 0, column);
                    // A * column keeps no sort, alias or filters. In SQL mode its name is also
                    // blanked and the wildcard message code is returned.
                    if (column2.getName().equals("*"))
                    {
                        if (isSqlMode())
                        {
                            retValue = 1073741866;
                            colText = "";
                        }
                        // Clear sort, description and filters
                        grid.setCellValue("", 3, column, true, false);
                        grid.setCellValue("", 5, column, true, false);
                        int rows = grid.getDataRowCount();
                        for (int row = 6; row < rows; ++row)
                        {
                            grid.setCellValue("", row, column, true, false);
                        }
                    }
                    
                    
                    // In SQL mode, a text column whose operator code is not 0, 3, 4, 5 or 6 has
                    // its operator reset to text 0.
                    if (isSqlMode() && column2.isText()
                        && !isNoValueOperator(
                            listener.getOperatorCode(true, getCellText(2, column))))
                    {
                        grid.setValueAt(listener.getOperatorText(0), 2, column);
                    }
                }
                // Only a newly selected field gets its row-4 flag set to TRUE; a field that is
                // already selected keeps its flag.
                if (!grid.getColumnSelected(column).booleanValue())
                {
                    // Select the column
                    grid.setColumnSelected(column, Boolean.TRUE);
                    // Make it required by default, otherwise no filters
                    grid.setCellValue(Boolean.TRUE, 4, column, true, false);
                }
            }
        }
        // Written last, after the table and operator cells, using the text as qualified or blanked
        // above.
        grid.setCellValue(colText, 1, column, true, true);
        return retValue;
    }

    private boolean isNoValueOperator(int op)
    {
        // Operators that take no value
        return op == 0 || op == 5 || op == 4 || op == 3 || op == 6;
    }

    private int setRequired(Object obj, int row)
    {
        grid.setCellValue(obj, 4, row, true, true);
        return -1;
    }

    /**
     * Converter between report text and object in text area
     */
    private int setOperator(Object obj, int row)
    {
        int retValue = -1;
        String aggText = (String)obj;
        // In SQL mode, operator code 6 clears the row-4 flag; the text is stored in either case
        // and no error is returned.
        if (isSqlMode() && listener.getOperatorCode(isSqlMode(), aggText) == 6)
        {
            grid.setCellValue(Boolean.FALSE, 4, row, true, false);
        }
        grid.setCellValue(aggText, 2, row, true, true);
        return retValue;
    }

    /**
     * Converter between report text and object in text area
     */
    private int setSortOrder(Object obj, int row)
    {
        int retValue = -1;
        String sortText = (String)obj;
        // Sort text 2 is stored as empty, and any sort on a * field is refused with a message
        // code; null or empty text is stored as given.
        if (!StringHelpers.isNullOrEmpty(sortText))
        {
            // Set the Sort Field to EmptyString for NoSort
            if (obj.equals(listener.getSortText(2)))
            {
                sortText = "";
            }
            else if (hasWildcard(row))
            {
                // Cannot sort on a "*"
                retValue = 1073741862;
                sortText = "";
            }
        }
        grid.setCellValue(sortText, 3, row, true, true);
        return retValue;
    }

    private int setDescription(Object obj, int row)
    {
        int retText = -1;
        String descText = (String)obj;
        if (!StringHelpers.isNullOrEmpty(descText))
        {
            // An alias on a * field is dropped and a message code is returned.
            if (hasWildcard(row))
            {
                // Cannot set description on a "*"
                retText = 1073741865;
                descText = "";
            }
        }
        grid.setCellValue(descText, 5, row, true, true);
        return retText;
    }

    /**
     * Converter between report text and object in text area
     * @param val to set
     * @param column column
     * @param row row
     */
    private int setFilterValue(Object val, int column, int row)
    {
        int errorCode = -1;
        // val must be a non-null String. Before binding, ="x" and "x" both become 'x' and =5
        // becomes 5. A reference that is not valid in the book's group is stored trimmed but
        // unbound, and the message code is returned.
        String textVal = ((String)val).trim();
        if (!StringHelpers.isNullOrEmpty(textVal))
        {

            // Firstly check to see if this row has a wild card, one cannot have filter on
            // a * column.
            if (hasWildcard(row))
            {
                errorCode = 1073741864;
                textVal = "";
            }
            else
            {
                if (textVal.length() > 0 && textVal.charAt(0) == '=')
                {
                    // Get rid of equals if first of list
                    textVal = stripEquals(textVal);
                    // Make double quotes into single quotes
                    textVal = toSqlQuotes(textVal);
                }
                else if (textVal.length() > 1 && textVal.charAt(0) == '"'
                         && textVal.charAt(textVal.length() - 1) == '"')
                {
                    // Make double quotes into single quotes
                    textVal = toSqlQuotes(textVal);
                }

                else if (FilterReference.isReference(textVal))
                {
                    if (!isValidGroup(textVal))
                    {
                        // An invalid Group
                        try
                        {
                            // The attribute row goes through grid.getRowPosition before firing,
                            // with the field as the second value; failures while firing are
                            // ignored.
                            events.fireCell(grid.getRowPosition(column), row);
                        }
                        catch (F1Exception e)
                        {
                        }
                        errorCode = 1073741907;
                    }
                }
                if (errorCode == -1)
                {
                    bindList.clear();
                    // Binding runs only when no error was found, and its result is what the cell
                    // stores.
                    textVal = JdbcQuery.bindParameters(textVal, bindList, query.getBook());
                }
            }
        }
        grid.setCellValue((textVal != null) ? textVal : "", column, row, true, true);
        // Return any error,
        return errorCode;
    }

    private boolean hasWildcard(int row)
    {
        boolean retval = false;
        Object selectedColumnV = grid.getValueAt(1, row);
        if (selectedColumnV instanceof String)
        {
            String selectedColumn = ((String) selectedColumnV).trim();
            // A field has a wildcard when the column part of its trimmed row-1 text, as the query
            // splits it, is exactly *.
            if (selectedColumn.length() > 0 && "*".equals(query.getColumnPart(selectedColumn)))
            {
                retval = true;
            }
        }
        return retval;
    }

    private Boolean asBoolean(Object obj)
    {
        // Anything that is not a Boolean, including null, reads as FALSE.
        return (obj instanceof Boolean) ? (Boolean)obj : Boolean.FALSE;
    }

    /** Get a boolean value in the grid cell. */
    public Boolean getBooleanCell(int column, int row)
    {
        return asBoolean(getValue(column, row));
    }

    private QueryField createQueryField(int row)
    {
        // Returns null for a field with no column name. A name the query knows becomes kind 1 in
        // SQL mode or kind 0 otherwise, and any other text becomes kind 2 holding the raw text.
        // The aggregate code is read from row 2 only in SQL mode and is 0 otherwise.
        QueryField field = null;
        // Check if there is a columnID
        String columnID = getCellText(1, row);
        if (!StringHelpers.isNullOrEmpty(columnID))
        {
            ESortType sortType = listener.getSortType(getCellText(3, row));
            // There is a column used, is it guided or manual sql
            Boolean bHidden = getBooleanCell(4, row);
            DataObject column2 = query.findLoadedColumnByName(columnID);
            String alias = getCellText(5, row);
            int agg = 0;
            if (sqlMode)
            {
                agg = listener.getOperatorCode(isSqlMode(), getCellText(2, row));
            }

            if (column2 != null)
            {
                field = new QueryField(query, sqlMode ? 1 : 0, column2.getIdentifier(), alias, agg, bHidden.booleanValue(), sortType);
            }
            else
            {
                field = new QueryField(query,
                        2,
                        new Identifier(null, null, columnID), alias, agg, bHidden.booleanValue(), sortType);
            }
        }
        return field;
    }

    private String stripEquals(String filterText)
    {
        // Only one leading = is removed, after trimming, e.g. " ==a" becomes "=a".
        String text = filterText.trim();
        if (text.length() > 0 && text.charAt(0) == '=') // Get rid of equals if first of list
        {
            text = text.substring(1);
        }
        return text;
    }

    private String toSqlQuotes(String textVal)
    {
        // Trim the text
        String text = textVal.trim();
        // Check for double quoted string
        if (text.length() > 1 && text.charAt(0) == '"'
            && text.charAt(text.length() - 1) == '"')
        {
            StringBuffer newTextVal = new StringBuffer("'");
            newTextVal.append(text.substring(1, text.length() - 1));
            text = newTextVal.append("'").toString();
        }
        return text;
    }

    private int indexOfField(QueryField field)
    {
        return query.indexOfFieldRef(field);
    }

    int getSortTypeFor(String sortText)
    {
        // Returns the listener's operator code for the text under the current mode.
        return listener.getOperatorCode(isSqlMode(), sortText);
    }

    /* Entry points for the table model's cell converters */

    static int convertColumnValue(QueryParamsModel owner, Object value, int column)
    {
        // The convert methods forward cell edits to the private setters and return -1 or a message
        // code; the index after the value is the field.
        return owner.setColumnValue(value, column);
    }

    static int convertTableValue(QueryParamsModel owner, Object value, int column)
    {
        return owner.setTableAndColumn(value, column);
    }

    static int convertRequired(QueryParamsModel owner, Object value, int column)
    {
        return owner.setRequired(value, column);
    }

    static int convertDescription(QueryParamsModel owner, Object value, int column)
    {
        return owner.setDescription(value, column);
    }

    static int convertSortOrder(QueryParamsModel owner, Object value, int column)
    {
        return owner.setSortOrder(value, column);
    }

    static int convertOperator(QueryParamsModel owner, Object value, int column)
    {
        return owner.setOperator(value, column);
    }

    static int convertFilterValue(QueryParamsModel owner, Object value, int row, int column)
    {
        // row is passed on as the attribute row (6 and up) and column as the field.
        return owner.setFilterValue(value, row, column);
    }

    static ParamEventSource getEvents(QueryParamsModel owner)
    {
        // The model's single event source, through which cell events for invalid filter references
        // are fired.
        return owner.events;
    }
}
