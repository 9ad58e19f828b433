package com.f1j.ss.filter;

import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.CellRange;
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
	 * Applies a filter to the range (a formula reference): keeps its definition and, when the
	 * buttons are to show, starts an auto filter on it.
	 */
	public void apply(CellPoint2 range, CellPoint2 header, CellPoint2 expansionRange, boolean showButtons,
			boolean rowExpandable) throws F1Exception {
		this.range = range;
		this.header = header;
		this.expansionRange = expansionRange;
		this.showButtons = showButtons;
		this.rowExpandable = rowExpandable;
		if (autoFilter != null)
			autoFilter.stop();
		if (showButtons) {
			CellRange area = new CellRange();
			range.getRange(area);
			start(area);
		}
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
