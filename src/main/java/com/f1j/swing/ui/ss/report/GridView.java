package com.f1j.swing.ui.ss.report;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

/**
 * A grid of a parameter table: a table whose column editors and widths are set by column, that
 * gives its model a way back to it, and that fills the scroll pane it is shown in.
 */
class GridView extends JTable
{
    private JScrollPane scrollPane;

    GridView(TableModel model, boolean resizeColumns)
    {
        super(model);
        // With resizing on, the columns after the one being dragged absorb the change. With it
        // off, the widths stay as set and the table can grow wider than its view.
        setAutoResizeMode(resizeColumns ? JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS : JTable.AUTO_RESIZE_OFF);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        getTableHeader().setReorderingAllowed(false);
        // A Swing client property that ends the cell edit when focus leaves the table, so a click
        // elsewhere does not leave the edit open.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        // Only a ParameterTableModel is given the way back to its grid.
        if (model instanceof ParameterTableModel)
            ((ParameterTableModel) model).setGridView(this);
    }

    void setColumnEditor(TableCellEditor editor, int column)
    {
        getColumnModel().getColumn(column).setCellEditor(editor);
    }

    void setMinColumnWidth(int column, int width)
    {
        getColumnModel().getColumn(column).setMinWidth(width);
    }

    void setPreferredColumnWidth(int column, int width)
    {
        getColumnModel().getColumn(column).setPreferredWidth(width);
    }

    void setMaxColumnWidth(int column, int width)
    {
        getColumnModel().getColumn(column).setMaxWidth(width);
    }

    /** The scroll pane the grid is shown in; the grid stretches to fill its height. */
    void setScrollPane(JScrollPane pane)
    {
        scrollPane = pane;
        // The empty area below the last row becomes part of the table.
        setFillsViewportHeight(true);
    }

    JScrollPane getScrollPane()
    {
        return scrollPane;
    }

    /** True when no cell is being edited. */
    boolean isEditingStopped()
    {
        return !isEditing();
    }

    /** Ends the edit under way, keeping what was typed. */
    void stopEditing()
    {
        if (isEditing())
            getCellEditor().stopCellEditing();
    }

    /** The rows changed: the grid is laid out and painted again. */
    void refresh()
    {
        revalidate();
        repaint();
    }
}
