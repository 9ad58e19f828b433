package com.f1j.ss.filter;

import com.f1j.spreadsheet.RangeRef;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.F1Exception;

/**
 * An auto filter on a sheet range: the first row holds the headers with the drop-downs, each
 * column may hold a value, and the rows below whose cells do not show the values of all filtered
 * columns are hidden.
 */
public class AutoFilter {
	/** The filter of one column of the range. */
	public class Column {
		private final int index;
		private String value;

		Column(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		/** The value shown rows must have in this column, null for all. */
		public String getValue() {
			return value;
		}

		/** Shows only the rows whose cell in this column shows value (ignoring case). */
		public void apply(String value) throws F1Exception {
			this.value = value;
			// Reapplies every column's value to all data rows, not just this column's.
			AutoFilter.this.update();
		}

		/** Shows the rows again as far as this column goes. */
		public void clear() throws F1Exception {
			apply(null);
		}

		/**
		 * A column with no value passes every row.
		 */
		boolean matches(int row) throws F1Exception {
			if (value == null)
				return true;
			// index is relative to the range, so the sheet column is the range's first column plus
			// index.
			String text = range.sheet.getFormattedText(row, range.getCol1() + index);
			// A cell with no formatted text is compared as empty text.
			return value.equalsIgnoreCase(text == null ? "" : text);
		}
	}

	private final FilterSettings settings;
	private final RangeRef range;
	private final Column[] columns;

	AutoFilter(FilterSettings settings, SheetImpl sheet, int row1, int col1, int row2, int col2) {
		this.settings = settings;
		this.range = new RangeRef(sheet, row1, col1, row2, col2);
		// One filter per range column, e.g. columns 2 to 5 give 4 filters.
		this.columns = new Column[col2 - col1 + 1];
		for (int i = 0; i < columns.length; ++i)
			columns[i] = new Column(i);
	}

	/** The filtered range, header row included. */
	public RangeRef getRange() {
		return range;
	}

	public int getFilterCount() {
		return columns.length;
	}

	/** The filter of the column at index within the range. */
	public Column getFilter(int index) {
		return columns[index];
	}

	/** Whether a column holds a value, so that rows may be hidden. */
	public boolean isFiltering() {
		for (int i = 0; i < columns.length; ++i)
			if (columns[i].value != null)
				return true;
		return false;
	}

	/** Whether the filter hides the row: a data row of the range that fails a column's value. */
	public boolean isFiltered(int row) {
		// The header row and rows outside the range are never reported as hidden.
		if (row <= range.getRow1() || row > range.getRow2())
			return false;
		try {
			for (int i = 0; i < columns.length; ++i)
				if (!columns[i].matches(row))
					return true;
		} catch (F1Exception e) {
			// A row whose cell cannot be read counts as shown.
			return false;
		}
		return false;
	}

	/** Clears the values of all columns: every row shows. */
	public void showAll() throws F1Exception {
		for (int i = 0; i < columns.length; ++i)
			columns[i].value = null;
		update();
	}

	/** Shows all rows and takes the filter off the sheet. */
	public void stop() throws F1Exception {
		// Rows are shown before the filter is detached, so no row stays hidden by a filter that is
		// gone.
		showAll();
		settings.remove(this);
	}

	/** Hides the data rows that fail a column's value and shows the others. */
	void update() throws F1Exception {
		SheetImpl sheet = range.sheet;
		// Starts below the header row, which update never hides.
		for (int row = range.getRow1() + 1; row <= range.getRow2(); ++row) {
			boolean show = true;
			// Stops at the first failing column; a row shows only when every column matches.
			for (int i = 0; show && i < columns.length; ++i)
				show = columns[i].matches(row);
			sheet.setRowHidden(row, !show);
		}
	}
}
