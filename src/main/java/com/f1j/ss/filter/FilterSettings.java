package com.f1j.ss.filter;

import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.DataConflictException;
import com.f1j.spreadsheet.RangeRef;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.F1Exception;

/**
 * The filter state of one sheet: its auto filter, if any, and the definition of the filter last
 * applied to a range (range, header, auto-expansion range, buttons, row expansion).
 */
public class FilterSettings {
	private final SheetImpl sheet;
	private AutoFilter autoFilter;
	private CellPoint2 range;
	private CellPoint2 header;
	private CellPoint2 expansionRange;
	private boolean showButtons;
	private boolean rowExpandable;
	/** The list an advanced filter filters in place, null when none does. */
	private RangeRef filteredList;

	public FilterSettings(SheetImpl sheet) {
		this.sheet = sheet;
	}

	/** The sheet's auto filter, null when there is none. */
	public AutoFilter getAutoFilter() {
		return autoFilter;
	}

	public boolean hasAutoFilter() {
		return autoFilter != null;
	}

	/** Starts an auto filter on the range; its first row holds the headers. */
	public void start(CellRange range) {
		autoFilter = new AutoFilter(this, sheet, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
	}

	void remove(AutoFilter filter) {
		if (autoFilter == filter)
			autoFilter = null;
	}

	/**
	 * The advanced filter (Range.advancedFilter): range is the list (headers in its first row),
	 * header the extract range, expansionRange the criteria range (null: every row passes),
	 * showButtons keeps unique records only and rowExpandable copies the rows found to the
	 * extract range instead of hiding the other rows of the list. An extract range of more than
	 * one row bounds the copy (a result that does not fit fails) and is cleared below it.
	 */
	public void apply(CellPoint2 range, CellPoint2 header, CellPoint2 expansionRange, boolean showButtons,
			boolean rowExpandable) throws F1Exception {
		this.range = range;
		this.header = header;
		this.expansionRange = expansionRange;
		this.showButtons = showButtons;
		this.rowExpandable = rowExpandable;
		// An auto filter is stopped first, which shows its rows, so the two filters never hide
		// rows together.
		if (autoFilter != null)
			autoFilter.stop();
		// A new filter replaces the one before it on the sheet.
		showAll();
		CellRange list = new CellRange();
		range.getRange(list);
		RangeRef database = new RangeRef(sheet, list.getRow1(), list.getCol1(), list.getRow2(), list.getCol2());
		ExtractParams params = new ExtractParams();
		if (expansionRange == null) {
			// Column 0 with no values stands for no criteria, so every row passes.
			params.setCriteriaValues(database, 0, null, null, true);
			// setCriteriaValues does not set uniqueOnly, so it is set here on its own.
			params.setUniqueOnly(showButtons);
		} else {
			CellRange criteria = new CellRange();
			expansionRange.getRange(criteria);
			params.setCriteriaRange(database,
					new RangeRef(sheet, criteria.getRow1(), criteria.getCol1(), criteria.getRow2(), criteria.getCol2()), false,
					showButtons);
		}
		ExtractResult found = new ExtractResult();
		sheet.book.getFormulaEngine().createFilterProducer().extract(found, params);
		if (!rowExpandable) {
			int next = 0;
			// Walks the data rows and the found rows together; this relies on the found rows being
			// ascending.
			for (int row = list.getRow1() + 1; row <= list.getRow2(); ++row) {
				boolean match = next < found.getRowCount() && found.getRow(next) == row;
				if (match)
					++next;
				sheet.setRowHidden(row, !match);
			}
			// Kept so showAll can show these rows again later.
			filteredList = database;
			return;
		}
		CellRange extract = new CellRange();
		header.getRange(extract);
		// The header row plus the found rows, e.g. 3 matches copy 4 rows.
		int rows = found.getRowCount() + 1;
		// The extract takes the list's width, e.g. list columns 2 to 5 and extract column 10 give
		// columns 10 to 13.
		int lastCol = extract.getCol1() + list.getCol2() - list.getCol1();
		// A one-row extract range only gives the top-left cell; the copy then runs down as far as
		// needed and nothing is cleared.
		if (extract.getRow2() > extract.getRow1()) {
			// e.g. extract rows 10 to 14 hold 5 rows, so at most 4 found rows fit.
			if (rows > extract.getRow2() - extract.getRow1() + 1)
				throw new DataConflictException(DataConflictException.eBadExtractRange);
			sheet.clearRange(extract.getRow1(), extract.getCol1(), extract.getRow2(), lastCol, (short) 3);
		}
		for (int i = 0; i < rows; ++i) {
			// Copy row 0 is the list's header row; the found rows follow in order.
			int from = i == 0 ? list.getRow1() : found.getRow(i - 1);
			int to = extract.getRow1() + i;
			sheet.copyRange(from, from, list.getCol1(), list.getCol2(), sheet, to, to, extract.getCol1(), lastCol, (short) 3);
		}
	}

	/** Whether an advanced filter hides rows of its list in place. */
	public boolean isFiltering() {
		return filteredList != null;
	}

	/** Shows again the rows an advanced filter hid in place. */
	public void showAll() {
		if (filteredList == null)
			return;
		// Only data rows; the header row is never hidden.
		for (int row = filteredList.getRow1() + 1; row <= filteredList.getRow2(); ++row)
			sheet.setRowHidden(row, false);
		filteredList = null;
	}

	public CellPoint2 getRange() {
		return range;
	}

	public CellPoint2 getHeader() {
		return header;
	}

	public CellPoint2 getExpansionRange() {
		return expansionRange;
	}

	public boolean isShowButtons() {
		return showButtons;
	}

	public boolean isRowExpandable() {
		return rowExpandable;
	}
}
