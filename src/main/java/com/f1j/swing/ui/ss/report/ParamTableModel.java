package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.GridTableModel;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * The query editor's parameter grid as its table shows it: one column per query field, one row
 * per attribute shown (table 0, column 1, operator 2 (SQL mode only), sort 3, required 4,
 * description 5, then the filter levels). An edited cell goes through the owner's converter of
 * its attribute, which checks the text and stores it in the grid.
 */
class ParamTableModel extends AbstractTableModel implements TableModelListener
{
    private final QueryParamsModel owner;
    private final GridTableModel grid;

    ParamTableModel(QueryParamsModel owner, GridTableModel grid)
    {
        this.owner = owner;
        this.grid = grid;
        // Listens to the grid so that changes made there reach the table through tableChanged.
        grid.addTableModelListener(this);
    }

    public int getRowCount()
    {
        // The shown rows can be fewer than the grid's data rows; the operator row is shown only in
        // SQL mode. View rows map to data rows through getDataRow.
        return grid.getShownRowCount();
    }

    public int getColumnCount()
    {
        return grid.getColumnCount();
    }

    public String getColumnName(int column)
    {
        return grid.getColumnName(column);
    }

    public Object getValueAt(int row, int column)
    {
        return grid.getCellValue(row, column, false);
    }

    public boolean isCellEditable(int row, int column)
    {
        // Editability is asked of the data row, because view row numbers shift when a row is
        // hidden.
        return grid.isCellEditable(grid.getDataRow(row), column);
    }

    /**
     * The value of an attribute row goes through the owner's converter of that attribute; the
     * converter stores it (or what is left of it after its checks) in the grid.
     */
    public void setValueAt(Object value, int row, int column)
    {
        int dataRow = grid.getDataRow(row);
        // The switch is on the data row, not the view row. With the operator row hidden, view row
        // 2 is data row 3 (sort).
        switch (dataRow)
        {
            case 0:
                QueryParamsModel.convertTableValue(owner, value, column);
                break;
            case 1:
                QueryParamsModel.convertColumnValue(owner, value, column);
                break;
            case 2:
                QueryParamsModel.convertOperator(owner, value, column);
                break;
            case 3:
                QueryParamsModel.convertSortOrder(owner, value, column);
                break;
            case 4:
                QueryParamsModel.convertRequired(owner, value, column);
                break;
            case 5:
                QueryParamsModel.convertDescription(owner, value, column);
                break;
            default:
                // Data rows from 6 up are filter levels. The converter is given the data row so it
                // knows which level it is.
                QueryParamsModel.convertFilterValue(owner, value, dataRow, column);
                break;
        }
        // Every shown row is refreshed, not only the edited cell, so anything else the converter
        // stored in the grid is shown too.
        fireTableRowsUpdated(0, getRowCount() - 1);
    }

    /** The grid changed: the table shows it again. */
    public void tableChanged(TableModelEvent e)
    {
        // A HEADER_ROW event means the columns may have changed, so the table rebuilds its
        // structure. Any other event only redraws the data.
        if (e.getFirstRow() == TableModelEvent.HEADER_ROW)
            fireTableStructureChanged();
        else
            fireTableDataChanged();
    }
}
