package com.f1j.swing.ui.ss.report;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

/**
 * The editor of a parameter type cell: a combo box of the type names, showing the type the cell
 * holds; the name chosen is the new value (the model hands it to the cell).
 */
class TypeComboEditor extends DefaultCellEditor
{
    TypeComboEditor(String[] typeNames, boolean editable)
    {
        super(new ComboEditor(typeNames, editable));
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
        // A CustomCell is unwrapped to its value, so the combo box shows that name; any other
        // value is passed on as it is.
        Object name = value instanceof CustomCell ? ((CustomCell) value).getValue() : value;
        return super.getTableCellEditorComponent(table, name, isSelected, row, column);
    }
}
