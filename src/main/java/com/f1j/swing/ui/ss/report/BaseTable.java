package com.f1j.swing.ui.ss.report;

import com.f1j.swing.tools.ToolHost;

import java.awt.Dimension;

import javax.swing.DefaultCellEditor;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

/**
 * The grid of the report dialogs: a table over a RowTableModel whose choice columns are edited
 * with combo boxes, sized per column and fitted to its scroll pane.
 */
public class BaseTable extends JTable
{
	private JScrollPane scrollPane;

	public BaseTable(RowTableModel model)
	{
		this(model, true);
	}

	/**
	 * @param resizeColumns whether the columns are stretched to fill the width of the view
	 */
	public BaseTable(RowTableModel model, boolean resizeColumns)
	{
		super(model);
		// With stretching, resizing a column gives or takes width from the columns after it;
		// without it, widths stay as set and the view scrolls sideways.
		setAutoResizeMode(resizeColumns ? JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS : JTable.AUTO_RESIZE_OFF);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Reordering is off so a view column index stays the model index that the column setters
		// here take.
		getTableHeader().setReorderingAllowed(false);
		// With this Swing property an edit ends when focus leaves the table, so a pending cell
		// value is taken when a dialog button is pressed.
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	}

	/** A combo box for a column editor, whose keys go to the host (Enter, Escape). */
	protected ComboEditor createComboEditor(String[] items, boolean editable, ToolHost host)
	{
		ComboEditor editor = new ComboEditor(items, editable);
		// A null host gets no key listener.
		if (host != null)
			editor.addKeyListener(host);
		return editor;
	}

	public void setComboEditor(ComboEditor editor, int column)
	{
		setColumnEditor(new DefaultCellEditor(editor), column);
	}

	public void setColumnEditor(TableCellEditor editor, int column)
	{
		getColumn(column).setCellEditor(editor);
	}

	private TableColumn getColumn(int column)
	{
		return getColumnModel().getColumn(column);
	}

	public void setColumnMinWidth(int column, int width)
	{
		getColumn(column).setMinWidth(width);
	}

	public void setColumnMaxWidth(int column, int width)
	{
		getColumn(column).setMaxWidth(width);
	}

	public void setColumnPreferredWidth(int column, int width)
	{
		getColumn(column).setPreferredWidth(width);
	}

	public void attachScrollPane(JScrollPane scrollPane)
	{
		this.scrollPane = scrollPane;
		// Matches the viewport to the table, so the area below the last row shows the table's
		// background.
		scrollPane.getViewport().setBackground(getBackground());
	}

	/** Makes the viewport as wide as the columns' preferred widths and as high as the rows. */
	public void updateLayout()
	{
		int width = 0;
		for (int i = 0; i < getColumnCount(); i++)
			width += getColumn(i).getPreferredWidth();
		// At least one row of height is kept, so an empty table still shows a row. Columns of 80
		// and 120 with a row height of 16 give 200 by 16 for 0 or 1 rows, and 200 by 80 for 5
		// rows.
		setPreferredScrollableViewportSize(new Dimension(width, getRowHeight() * Math.max(getRowCount(), 1)));
		// The scroll pane is only known after attachScrollPane.
		if (scrollPane != null)
			scrollPane.revalidate();
	}

	/** Shows the model's current rows, ending any edit first. */
	public void refreshTable()
	{
		// The edit is stopped first so the value being typed is stored before the rows are
		// redrawn.
		if (isEditing())
			getCellEditor().stopCellEditing();
		((RowTableModel)getModel()).fireTableDataChanged();
		updateLayout();
		repaint();
	}
}
