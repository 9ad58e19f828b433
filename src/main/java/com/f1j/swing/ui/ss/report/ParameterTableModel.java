package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.GridTableModel;
import com.quavivan.util.StringHelpers;

/**
 * Table model for the parameter grids, with one column per header name. A cell may hold a
 * CustomCell, which receives writes in place so the cell keeps the same object; other cells store
 * plain values. getString turns values into text, with blank text returned as null.
 */
public class ParameterTableModel extends GridTableModel {
    
    /** Parameters grid. GridView holding the ParameterTableModel */
    private GridView gridView;

    public ParameterTableModel(String[] columnNames) {
        // Each column is added with its name and no initial data.
        for (int i = 0; i < columnNames.length; ++ i) {
            appendColumn(columnNames[i], (Object[]) null);
        }
    }
    
    /**
     * @param gridView The gridView to set.
     */
    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    /**
     * @return Returns the gridView.
     */
    public GridView getGridView() {
        return gridView;
    }

    /**
     * @return the custom cell at the given position, or null if the cell holds no custom cell
     */
    public CustomCell getCustomCell(int rowIndex, int columnIndex) {
        final Object aValue = getValueAt(rowIndex, columnIndex);

        return (aValue instanceof CustomCell) ? (CustomCell) aValue : null;
    }

    public String getString(int row, int column) {
        Object value = getValueAt(row, column);

        // Blank text becomes null, as decided by StringHelpers.toNullIfPossible, which is how
        // callers detect empty names and values.
        return (value == null) ? null : StringHelpers.toNullIfPossible(value.toString(), true);
    }
    
  /**
     * @param rowIndex
     * @param columnIndex
     * @return checked or not
     */
    public boolean isChecked(int rowIndex, int columnIndex) {
        Object aValue =getValueAt(rowIndex, columnIndex);

        if(aValue==null) {
            return false;
        }

        return (aValue!=null && aValue instanceof Boolean) ? ((Boolean)aValue).booleanValue() : false;
    }

    public void setCustomCellValue(int rowIndex, int columnIndex, Object value) {
        getCustomCell(rowIndex, columnIndex).setValue(value);
    }

    public void setCustomCellIndex(int rowIndex, int columnIndex, int index) {
        // The cell must hold a CustomCell; this sets which choice it selects.
        getCustomCell(rowIndex, columnIndex).setIndex(index);
    }

    /* (non-Javadoc)
     * @see com.f1j.swing.tools.GridTableModel#setValueAt(java.lang.Object, int, int)
     */
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        Object aValue = getValueAt(rowIndex, columnIndex);

        // The CustomCell keeps its identity and only its value changes, and a row update is fired
        // in both cases.
        if (aValue instanceof CustomCell) {
            ((CustomCell)aValue).setValue(value);
        } else {
            super.setValueAt(value, rowIndex, columnIndex);
        }
        
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    /** Cached Boolean class. */
    static Class cachedBooleanClass;

    /** Returns the class for the column.
     */
    public Class getColumnClass(int columnIndex) {
        Class aClass;

        // The column class is chosen from the value in row 0: a Boolean there makes the whole
        // column report Boolean. The class is cached in a static field after the first lookup.
        if (getValueAt(0, columnIndex) instanceof Boolean) {
            if (cachedBooleanClass == null) {
                aClass = loadClass("java.lang.Boolean");

                cachedBooleanClass = aClass;
            } else {
                aClass = cachedBooleanClass;
            }
        } else {
            aClass = super.getColumnClass(columnIndex);
        }

        return aClass;
    }

    static Class loadClass(String className) {
        try {
            // A missing class is rethrown as NoClassDefFoundError, so callers do not need to
            // handle a checked exception.
            return Class.forName(className);
        } catch (ClassNotFoundException f) {
            throw new NoClassDefFoundError(f.getMessage());
        }
    }
}
