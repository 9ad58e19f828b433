package com.f1j.swing.tools;

import java.util.ArrayList;
import java.util.TreeSet;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

/**
 * A table model kept by columns: each column has a name, a selected flag and a value per row.
 * Columns and rows are added and removed as the grid grows; every cell is editable unless the
 * model is made read-only. Rows may be hidden from a view of the grid: a view counts only the
 * rows shown (getRowPosition), while getValueAt and setValueAt take the rows of the data.
 */
public class GridTableModel extends AbstractTableModel {
	/**
	 * names, columns and selected run in parallel: index i of each belongs to column i.
	 */
	private final ArrayList names = new ArrayList();
	private final ArrayList columns = new ArrayList();
	/**
	 * The length of every column list.
	 */
	private int rowCount;
	private final boolean editable;
	private final ArrayList selected = new ArrayList();
	/**
	 * Data rows that are hidden, kept sorted so headSet counts the hidden rows before a row.
	 */
	private final TreeSet hiddenRows = new TreeSet();
	private TableColumnModel columnModel;

	public GridTableModel() {
		this(true);
	}

	public GridTableModel(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Adds a column; its cells take the values given (missing ones are null, extra ones are
	 * dropped). Returns the column's index.
	 */
	public int appendColumn(String name, Object[] values) {
		// values are read by row; more values than rows are dropped, unlike insertColumn.
		ArrayList column = new ArrayList(rowCount);
		for (int row = 0; row < rowCount; row++)
			column.add(values != null && row < values.length ? values[row] : null);
		names.add(name);
		columns.add(column);
		selected.add(Boolean.FALSE);
		// A JTable that creates its columns from the model rebuilds them, resetting their widths.
		fireTableStructureChanged();
		return columns.size() - 1;
	}

	/** Adds a column with its selected flag; the view gives it the width. Returns its index. */
	public int appendColumn(String name, Object[] values, Boolean isSelected, int width) {
		return insertColumn(columns.size(), name, values, isSelected, width);
	}

	/** Puts a column in at the index (the grid gets rows for all its values); the columns from there on move right. Returns the index. */
	public int insertColumn(int index, String name, Object[] values, Boolean isSelected, int width) {
		// More values than rows grows the grid first; the new rows are null in the existing
		// columns.
		while (values != null && values.length > rowCount)
			appendRow((Object[]) null);
		ArrayList column = new ArrayList(rowCount);
		for (int row = 0; row < rowCount; row++)
			column.add(values != null && row < values.length ? values[row] : null);
		names.add(index, name);
		columns.add(index, column);
		selected.add(index, isSelected);
		fireTableStructureChanged();
		// Set after the structure change, once the view has rebuilt its columns; without a column
		// model the width is ignored.
		if (columnModel != null && index < columnModel.getColumnCount())
			columnModel.getColumn(index).setPreferredWidth(width);
		return index;
	}

	public void deleteColumn(int column) {
		names.remove(column);
		columns.remove(column);
		selected.remove(column);
		fireTableStructureChanged();
	}

	/** The column model of the view, which gives new columns their widths. */
	public void setColumnModel(TableColumnModel columnModel) {
		this.columnModel = columnModel;
	}

	public Boolean getColumnSelected(int column) {
		return (Boolean) selected.get(column);
	}

	public void setColumnSelected(int column, Boolean isSelected) {
		// No event is fired.
		selected.set(column, isSelected);
	}

	/** 1 for a column holding a value in some row, 0 for an empty one. */
	public int getColumnKind(int column) {
		ArrayList values = (ArrayList) columns.get(column);
		for (int row = 0; row < values.size(); row++) {
			Object value = values.get(row);
			// An empty string counts as empty, like null.
			if (value != null && !"".equals(value))
				return 1;
		}
		return 0;
	}

	/** Adds a row holding the value in every column. */
	public void appendRow(Object value) {
		// One entry per current column, all holding the same value.
		Object[] values = new Object[columns.size()];
		java.util.Arrays.fill(values, value);
		appendRow(values);
	}

	/** The number of rows of the data, shown or hidden. */
	public int getDataRowCount() {
		return rowCount;
	}

	public void hideRow(int row) {
		// Not checked against the row count; hiding or showing again still fires.
		hiddenRows.add(Integer.valueOf(row));
		fireTableDataChanged();
	}

	public void showRow(int row) {
		hiddenRows.remove(Integer.valueOf(row));
		fireTableDataChanged();
	}

	public boolean isRowShown(int row) {
		return !hiddenRows.contains(Integer.valueOf(row));
	}

	/** The place of a data row among the rows shown; -1 for a hidden row. */
	public int getRowPosition(int row) {
		if (!isRowShown(row))
			return -1;
		// With hidden rows {1, 3}, row 4 is at position 4 - 2 = 2.
		return row - hiddenRows.headSet(Integer.valueOf(row)).size();
	}

	/** The data row shown at the place. */
	public int getDataRow(int position) {
		// Steps past each hidden row at or before the running row: with hidden {1, 3}, position 2
		// gives 3, then 4.
		int row = position;
		for (java.util.Iterator i = hiddenRows.iterator(); i.hasNext();) {
			if (((Integer) i.next()).intValue() <= row)
				row++;
			else
				break;
		}
		return row;
	}

	public int getShownRowCount() {
		// Hidden entries at or past rowCount are not counted.
		return rowCount - hiddenRows.headSet(Integer.valueOf(rowCount)).size();
	}

	/** The value of a cell; the row is a data row, or with dataRow false a place among the rows shown. */
	public Object getCellValue(int row, int column, boolean dataRow) {
		return getValueAt(dataRow ? row : getDataRow(row), column);
	}

	/** Sets a cell (the row as in getCellValue); with notify the views are told. */
	public void setCellValue(Object value, int row, int column, boolean dataRow, boolean notify) {
		// Writes to the data row; with notify false the views are not told.
		int r = dataRow ? row : getDataRow(row);
		((ArrayList) columns.get(column)).set(r, value);
		if (notify)
			fireTableCellUpdated(r, column);
	}

	/** Adds a row holding the values, one per column. */
	public void appendRow(Object[] values) {
		for (int col = 0; col < columns.size(); col++)
			((ArrayList) columns.get(col)).add(values != null && col < values.length ? values[col] : null);
		rowCount++;
		// Fired after rowCount grows, so the new row index is valid for listeners.
		fireTableRowsInserted(rowCount - 1, rowCount - 1);
	}

	public void deleteRow(int row) {
		for (int col = 0; col < columns.size(); col++)
			((ArrayList) columns.get(col)).remove(row);
		rowCount--;
		// Later hidden rows shift down one so they still name the same rows; tailSet is a view, so
		// it is copied before the set changes.
		hiddenRows.remove(Integer.valueOf(row));
		TreeSet above = new TreeSet(hiddenRows.tailSet(Integer.valueOf(row)));
		hiddenRows.removeAll(above);
		for (java.util.Iterator i = above.iterator(); i.hasNext();)
			hiddenRows.add(Integer.valueOf(((Integer) i.next()).intValue() - 1));
		fireTableRowsDeleted(row, row);
	}

	/**
	 * A JTable sees every data row, hidden ones included; getShownRowCount gives the rows shown.
	 */
	public int getRowCount() {
		return rowCount;
	}

	public int getColumnCount() {
		return columns.size();
	}

	public String getColumnName(int column) {
		return (String) names.get(column);
	}

	public Object getValueAt(int row, int column) {
		return ((ArrayList) columns.get(column)).get(row);
	}

	public void setValueAt(Object value, int row, int column) {
		((ArrayList) columns.get(column)).set(row, value);
		fireTableCellUpdated(row, column);
	}

	public boolean isCellEditable(int row, int column) {
		// The same for every cell, fixed at construction.
		return editable;
	}
}
