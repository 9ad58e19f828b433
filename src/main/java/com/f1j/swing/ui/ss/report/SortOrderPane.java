package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.ESortType;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.f1j.swing.tools.DialogBuilder;
import com.f1j.swing.tools.ToolHost;
import com.quavivan.util.Group;
import com.quavivan.util.StringArray;
import com.quavivan.util.StringHelpers;

import java.awt.FontMetrics;

import javax.swing.JComboBox;
import javax.swing.JScrollPane;
import javax.swing.table.TableCellEditor;

/**
 * Scrolling table of group fields, each row with a sort order and an optional condition check box.
 */
class SortOrderPane extends JScrollPane
{
	public SortOrderPane(ToolHost sortDialog, Group group, boolean includeCheckColumn)
	{
		this.sortDialog = sortDialog;
		resources = Resources.lockAndGetResources(group);
		showCheckColumn = includeCheckColumn;
		// The sort names are padded to three entries, indexed by ESortType.getIndex.
		sortNames = ReportDialogBase.padArray(loadStrings(1073742090), 3, 0);
		String[] columns = loadColumnNames();

		// Initialize a table grid with all entries blank.
		tableModel = new RowTableModel(columns)
		{
			// Is this cell blank?
			private boolean isNameEmpty(int row)
			{
				return StringHelpers.isNullOrEmpty(((CellText)getValueAt(row, 0)).getValue());
			}

			// Is this row's check box turned on?
			private boolean isChecked(int row)
			{
				return ((Boolean)getValueAt(row, 2)).booleanValue();
			}

			// If it's row 0, or the previous row is checked, then we are allowed
			// to activate the checkbox.
			private boolean isFirstOrPrecededByChecked(int row)
			{
				return (row == 0 || isChecked(row - 1));
			}

			// This is the routine that actually controls the behavior of the table.
			public boolean isCellEditable(int row, int col)
			{
				switch (col)
				{
					case 0: // first column allows editing if the previous row is non-blank
						// Rows fill from the top: a name can only be chosen once the row above has
						// one.
						return (row == 0 ? true : !isNameEmpty(row - 1));

					case 1: // second column allows editing only if we're non-blank
						return !isNameEmpty(row);

					case 2: // third column allows editing if we're non-blank AND the
							// conditions described above are met
						return !isNameEmpty(row)
							&& isFirstOrPrecededByChecked(row);

					default: // an illegal column location
						return super.isCellEditable(row, col);
				}
			}

			// Insures that "updating" flag is not re-entered.
			private boolean updating = false;

			// Calls setValueAt(data, i, 1) for array elements in the field called
			// sortTypes, where i is the array index.
			private void refreshSortTypes()
			{
				if (updating)
					return;
				updating = true;
				ESortType[] sortTypes = sortTypesOf(SortOrderPane.this);
				if (sortTypes != null)
				{
					for (int i = 0; i < sortTypes.length; i++)
						setValueAt(sortNamesOf(SortOrderPane.this)[sortTypes[i].getIndex()], i, 1);
				}
				updating = false;
			}

			// This logic is connected to the check checkbox.
			private void uncheckFollowing(int row)
			{
				if (updating)
					return;
				updating = true;
				if (!isChecked(row))
				{
					// When we change to un-checked mode, uncheck all the rows below.
					int count = tableModelOf(SortOrderPane.this).getRowCount();
					// Unchecking a row also unchecks the run of checked rows directly below it.
					for (int i = row + 1; i < count && isChecked(i); i++)
						setValueAt(Boolean.FALSE, i, 2);
				}
				updating = false;
			}

			public void setValueAt(Object value, int row, int col)
			{
				switch (col)
				{
					case 0: // Column names are changing
						((CellText)getValueAt(row, 0)).setValue(value);
						// Clearing a name shifts all later rows up one and refills the last row as
						// blank and Ascending, keeping the blank rows at the bottom.
						if (StringHelpers.isNullOrEmpty((String)value, true))
						{
							// When the user clears the column name for this row,
							// clear the check and move the following rows up.
							if (showCheckColumnOf(SortOrderPane.this) && isChecked(row))
								setValueAt(Boolean.FALSE, row, 2);
							int count = tableModelOf(SortOrderPane.this).getRowCount();
							for (int i = row + 1; i < count; i++)
							{
								int cols = tableModelOf(SortOrderPane.this).getColumnCount();
								for (int j = 0; j < cols; j++)
									super.setValueAt(getValueAt(i, j), i - 1, j);
							}
							super.setValueAt("", count - 1, 0);  // column name
							super.setValueAt(
								sortNamesOf(SortOrderPane.this)[ESortType.Ascending.getIndex()],
								count - 1, 1);  // sort name
							if (showCheckColumnOf(SortOrderPane.this))
								super.setValueAt(new Boolean(false), count - 1, 2);  // check box
						}
						refreshSortTypes();
						fireTableRowsUpdated(row, row);
						break;

					case 1: // Sort order selections are changing.
						((CellText)getValueAt(row, 1)).setValue(value);
						refreshSortTypes();
						fireTableRowsUpdated(row, row);
						break;

					default:
						super.setValueAt(value, row, col);
						uncheckFollowing(row);
						break;
				}
			}
		};

		// Create the data entry GUI for the table.
		table = new BaseTable(tableModel)
		{
			private ComboEditor nameEditor;
			private ComboEditor sortEditor;
			// Reused on every call, so callers must not keep the array returned by sortChoices.
			private String[] sortTypeNames = new String[3];  // max length needed

			{
				// Single ComboBoxes can be used to edit the entire "Group field" column
				// and "Sort order" column.  They manage the differences for the various
				// grid row rules as we go through the table for the individual rows.
				nameEditor = createComboEditor(null, false, SortOrderPane.this.sortDialog);
				setComboEditor(nameEditor, 0);
				sortEditor = createComboEditor(null, false, SortOrderPane.this.sortDialog);
				setComboEditor(sortEditor, 1);
			}

			// Returns the field names plus an empty choice, without the names used
			// by the other rows before the first blank row.
			private String[] nameChoices(int row)
			{
				StringArray source = new StringArray(fieldNamesOf(SortOrderPane.this), true, false, false);
				source.add("");
				int count = tableModelOf(SortOrderPane.this).getRowCount();
				for (int i = 0; i < count; i++)
				{
					if (i != row)
					{
						String name = fieldNameAt(SortOrderPane.this, i);
						// Names after the first blank row are ignored, because rows only fill from
						// the top.
						if (StringHelpers.isNullOrEmpty(name))
							break;
						source.remove(name);
					}
				}
				return source.getArray();
			}

			// Returns the sort order choices for the given row.
			private String[] sortChoices(int row)
			{
				// The first choice is computed by the model when it restricts the
				// sort types; otherwise it is None.
				if (modelOf(SortOrderPane.this).hasSortConstraints())
				{
					// Call this only to make sure we've got the latest data.
					refreshSelections(SortOrderPane.this);
					// Under sort constraints, the first choice is the type the model computes for
					// this row instead of None.
					sortTypeNames[0] = sortNamesOf(SortOrderPane.this)[modelOf(SortOrderPane.this).computeSortType(selectedNamesOf(SortOrderPane.this),
						selectedSortsOf(SortOrderPane.this), row).getIndex()];
				} else {
					sortTypeNames[0] = sortNamesOf(SortOrderPane.this)[ESortType.None.getIndex()];
				}
				sortTypeNames[1] = sortNamesOf(SortOrderPane.this)[ESortType.Ascending.getIndex()];
				sortTypeNames[2] = sortNamesOf(SortOrderPane.this)[ESortType.Descending.getIndex()];
				return sortTypeNames;
			}

			// The combo items are rebuilt each time an edit starts, so the choices follow the
			// current rows.
			public TableCellEditor getCellEditor(int row, int column)
			{
				// Set up the contents of the combo boxes before they are displayed.
				switch (column)
				{
					case 0:	// the first combobox belongs in column 0
					{
						nameEditor.removeAllItems();
						String[] names = nameChoices(row);
						if (names != null)
							for (int i = 0; i < names.length; i++)
								nameEditor.addItem(names[i]);
						break;
					}
					case 1: // the second combobox belongs in column 1
					{
						sortEditor.removeAllItems();
						String[] sorts = sortChoices(row);
						if (sorts != null)
							for (int i = 0; i < sorts.length; i++)
								sortEditor.addItem(sorts[i]);
						break;
					}
				}
				return super.getCellEditor(row, column);
			}
		};

		// Configure the table here.
		String FULL_FIELD_NAME = "MMMMMMMMMMMMMMMMMMMMMMMMM";

		int editorHeight = new JComboBox().getPreferredSize().height;
		table.setRowHeight(editorHeight);

		// The field column fits its header; its preferred width fits a long field name.
		FontMetrics fm = table.getFontMetrics(table.getFont());
		table.setColumnMinWidth(0, fm.stringWidth(columns[0]) + 10);
		table.setColumnPreferredWidth(0, fm.stringWidth(FULL_FIELD_NAME));

		// The sort column fits its header and the widest sort name plus the combo button.
		int editorWidth = fm.stringWidth(columns[1]) + 10;
		table.setColumnMinWidth(1, editorWidth);
		for (int i = 0; i < sortNames.length; i++)
		{
			// The combo's height stands in for the width of its arrow button.
			int w = fm.stringWidth(sortNames[i]) + editorHeight + 10;
			if (w > editorWidth)
				editorWidth = w;
		}
		table.setColumnMaxWidth(1, editorWidth);
		table.setColumnPreferredWidth(1, editorWidth);

		// The check column fits its header.
		if (showCheckColumn)
		{
			editorWidth = fm.stringWidth(columns[2]) + 10;
			table.setColumnMinWidth(2, editorWidth);
			table.setColumnMaxWidth(2, editorWidth);
			table.setColumnPreferredWidth(2, editorWidth);
		}

		// The table is the viewport.
		setViewportView(table);
		table.attachScrollPane(this);

		table.refreshTable();
	}

	private String[] loadStrings(int id)
	{
		return DialogBuilder.splitList(resources.getString(id));
	}

	private String[] loadColumnNames()
	{
		String[] columns = loadStrings(1073742091);
		if (!showCheckColumn)
		{
			// If there's no check column, we don't need it in the column names.
			String[] columns2 = new String[columns.length - 1];
			System.arraycopy(columns, 0, columns2, 0, columns2.length);
			columns = columns2;
		}
		return columns;
	}

	// The field names are computed on the first call and cached afterwards.
	private String[] getFieldNames() throws Exception
	{
		if (fieldNames == null)
		{
			// Fields already used for grouping are added as well, so existing rows can still show
			// them.
			StringArray source = new StringArray(model.getAvailableFields(), true, false, false);

			// Then make sure that any columns already used in the data view
			// are in the list.
			String[] viewNames = model.getGroupFields();
			if (viewNames != null)
				for (int i = 0; i < viewNames.length; i++)
					source.add(viewNames[i]);
			fieldNames = source.getArray();
		}
		return fieldNames;
	}

	// Jump-start the table's contents based on the model's current setup.
	void setModel(GroupingModel model) throws Throwable
	{
		this.model = model;
		tableModel.removeAllRows();
		fieldNames = null;
		getFieldNames();  // recomputes the cached names
		Object[] rowValues = new Object[tableModel.getColumnCount()];
		ESortType[] sortTypes = model.getSortOrders();
		boolean[] conditions = model.getConditions();
		String[] viewNames = model.getGroupFields();
		if (viewNames != null)
		{
			for (int i = 0; i < viewNames.length; i++)
			{
				rowValues[0] = new CellText(fieldNames, viewNames[i]);
				// The sort orders and conditions must be as long as the group fields.
				rowValues[1] = new CellText(sortNames, sortNames[sortTypes[i].getIndex()]);
				if (showCheckColumn)
					rowValues[2] = new Boolean(conditions[i]);
				tableModel.appendRow(rowValues);
			}
		}
		// One row per field: for example, 5 fields and 2 used give 3 blank rows.
		int blanks = fieldNames.length - (viewNames == null ? 0 : viewNames.length);
		for (int i = 0; i < blanks; i++)
		{
			rowValues[0] = new CellText(fieldNames, "");
			rowValues[1] = new CellText(sortNames, sortNames[ESortType.Ascending.getIndex()]);
			if (showCheckColumn)
				rowValues[2] = new Boolean(false);
			tableModel.appendRow(rowValues);
		}
		table.refreshTable();
	}

	void startEditing()
	{
		table.editCellAt(0, 0);
	}

	// Maps a sort name back to its sort type; unknown names give None.
	private ESortType parseSortType(String sortName)
	{
		ESortType sortType = ESortType.None;
		// Index 0 is None and is never matched; the loop stops at the first match.
		for (int i = 1; sortType == ESortType.None && i < sortNames.length; i++)
			if (sortName.equals(sortNames[i]))
				sortType = ESortType.getSortType(i);
		return sortType;
	}

	private String getFieldName(int row)
	{
		return ((CellText)tableModel.getValueAt(row, 0)).getValue();
	}

	private ESortType getSortType(int row)
	{
		return parseSortType(((CellText)tableModel.getValueAt(row, 1)).getValue());
	}

	boolean applyToModel() throws Throwable
	{
		// Remember which fields had conditions attached before we clear out the
		// model and add a few back in.
		String[] conditionalFields = model.getConditionalFields();
		// The model is rebuilt from non-blank rows in table order.
		model.clearFields();
		int count = tableModel.getRowCount();
		for (int i = 0; i < count; i++)
		{
			String fieldName = getFieldName(i);
			if (!StringHelpers.isNullOrEmpty(fieldName))
				model.addField(fieldName, getSortType(i),
					showCheckColumn ? ((Boolean)tableModel.getValueAt(i, 2)).booleanValue()
					: false);
		}
		// Without a check column, conditions are never reported as changed.
		return (showCheckColumn ? model.conditionsChanged(conditionalFields)
			: false);
	}

	private void collectSelections()
	{
		StringArray selections = new StringArray(null, false, false, true);
		int rows = tableModel.getRowCount();
		for (int row = 0; row < rows; row++)
		{
			String fieldName = getFieldName(row);
			if (!StringHelpers.isNullOrEmpty(fieldName))
				selections.add(fieldName);
		}
		selectedNames = selections.getArray();
		selectedSorts = new ESortType[selectedNames.length];
		// The sort type is read from the same row index, which relies on the non-blank rows coming
		// first.
		for (int i = 0; i < selectedSorts.length; i++)
			selectedSorts[i] = getSortType(i);
	}

	private ESortType[] getSortTypes()
	{
		if (model.hasSortConstraints())
		{
			collectSelections();
			return model.computeSortTypes(selectedNames, selectedSorts);
		}
		return null;
	}

	/**
	 * Static accessors let the anonymous table and model classes reach the pane's private state.
	 */
	static ESortType[] sortTypesOf(SortOrderPane value)
	{
		return value.getSortTypes();
	}

	static String[] sortNamesOf(SortOrderPane value)
	{
		return value.sortNames;
	}

	static RowTableModel tableModelOf(SortOrderPane value)
	{
		return value.tableModel;
	}

	static boolean showCheckColumnOf(SortOrderPane value)
	{
		return value.showCheckColumn;
	}

	static String[] fieldNamesOf(SortOrderPane value)
	{
		return value.fieldNames;
	}

	static String fieldNameAt(SortOrderPane pane, int row)
	{
		return pane.getFieldName(row);
	}

	static GroupingModel modelOf(SortOrderPane value)
	{
		return value.model;
	}

	static void refreshSelections(SortOrderPane value)
	{
		value.collectSelections();
	}

	static String[] selectedNamesOf(SortOrderPane value)
	{
		return value.selectedNames;
	}

	static ESortType[] selectedSortsOf(SortOrderPane value)
	{
		return value.selectedSorts;
	}

	ToolHost sortDialog;
	private GroupingModel model;
	private Resources resources;
	private boolean showCheckColumn = true;
	private BaseTable table = null;
	private RowTableModel tableModel;
	private String[] sortNames;
	private String[] fieldNames = null;
	private String[] selectedNames;
	private ESortType[] selectedSorts;
}
