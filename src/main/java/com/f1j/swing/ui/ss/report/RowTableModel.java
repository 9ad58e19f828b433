package com.f1j.swing.ui.ss.report;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model holding rows of cell values under fixed column names. Cells hold CellText for
 * choice columns, Boolean for check columns and plain values otherwise.
 */
public class RowTableModel extends AbstractTableModel
{
	private final String[] columnNames;
	private final Vector rows = new Vector();

	public RowTableModel(String[] columnNames)
	{
		this.columnNames = columnNames;
	}

	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int column)
	{
		return columnNames[column];
	}

	public Class getColumnClass(int column)
	{
		// The column class follows row 0: a Boolean there shows the column as check boxes, and
		// with no rows every column is Object.
		Object value = rows.isEmpty() ? null : getValueAt(0, column);
		return value instanceof Boolean ? Boolean.class : Object.class;
	}

	public int getRowCount()
	{
		return rows.size();
	}

	public Object getValueAt(int row, int column)
	{
		// Every row is an Object[] with one slot per column, as appendRow creates it.
		return ((Object[])rows.elementAt(row))[column];
	}

	public void setValueAt(Object value, int row, int column)
	{
		((Object[])rows.elementAt(row))[column] = value;
		fireTableCellUpdated(row, column);
	}

	/** Appends a copy of the values as a new row. */
	public void appendRow(Object[] values)
	{
		Object[] row = new Object[columnNames.length];
		// Extra values are dropped and missing ones stay null, so 2 values in 3 columns leave the
		// last cell null.
		System.arraycopy(values, 0, row, 0, Math.min(values.length, row.length));
		rows.addElement(row);
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	/** Sets the value of a CellText cell; any other cell takes the value in its place. */
	public void setCellValue(int row, int column, Object value)
	{
		// Unlike setValueAt, this fires no table event.
		Object cell = getValueAt(row, column);
		if (cell instanceof CellText)
			((CellText)cell).setValue(value);
		else
			((Object[])rows.elementAt(row))[column] = value;
	}

	public void removeAllRows()
	{
		int count = rows.size();
		rows.removeAllElements();
		// An empty model fires no event, since 0 to -1 is not a row range.
		if (count > 0)
			fireTableRowsDeleted(0, count - 1);
	}
}
