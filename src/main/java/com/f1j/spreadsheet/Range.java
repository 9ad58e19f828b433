/*
 * Declares what callers can do with a selection that may span several areas and sheets. Areas and
 * sheets are each reached by index, and getAreaCount and getSheetCount give how many there are.
 * Most members declare F1Exception, so callers must handle it.
 */
package com.f1j.spreadsheet;

import com.f1j.ss.filter.AutoFilter;
import com.quavivan.paint.FormatRunList;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Lockable;
import com.quavivan.util.TextBuffer;

/**
 * A selection of areas on one or more sheets as the API sees it: its areas and sheets, the
 * header flags, the format of its cells, entries typed into it, and filters over it. Calls are
 * made under the range's lock.
 */
public interface Range extends Lockable
{
	/**
	 * Area methods take block corners as row1, col1, row2, col2. removeArea and getArea reach an
	 * existing area by its index.
	 */
	int addArea(int row1, int col1, int row2, int col2) throws F1Exception;

	void addSheet(Sheet sheet) throws F1Exception;

	void removeArea(int index) throws F1Exception;

	void removeSheet(int index) throws F1Exception;

	void setArea(int row1, int col1, int row2, int col2) throws F1Exception;

	void setSheet(Sheet sheet);

	Range getArea(int index) throws F1Exception;

	Range getArea(Range range, int index) throws F1Exception;

	int getAreaCount();

	int getContainingArea(int row, int col) throws F1Exception;

	Sheet getSheet(int index) throws F1Exception;

	int getSheetCount();

	/**
	 * The cell test declares F1Exception; the sheet test below does not.
	 */
	boolean contains(int row, int col) throws F1Exception;

	boolean contains(Sheet sheet);

	/**
	 * These four give a single pair of corners and take no area index.
	 */
	int getRow1();

	int getCol1();

	int getRow2();

	int getCol2();

	boolean isColHeaderSelected();

	boolean isRowHeaderSelected();

	boolean isTopLeftHeaderSelected();

	/**
	 * The header setters declare no exceptions, unlike the area and sheet edits.
	 */
	void setColHeaderSelected(boolean selected);

	void setRowHeaderSelected(boolean selected);

	void setTopLeftHeaderSelected(boolean selected);

	CellFormat getCellFormat() throws F1Exception;

	CellFormat getCellFormat(int row, int col) throws F1Exception;

	/**
	 * Callers must also handle access-denied, data-conflict and selection failures.
	 */
	void setCellFormat(CellFormat format) throws AccessDeniedException, DataConflictException, SelectionException, F1Exception;

	String getEntry() throws F1Exception;

	/**
	 * Entries can be typed in as a plain string, as a text buffer, or as a buffer with format
	 * runs. Each returns an int and may throw SelectionException.
	 */
	int setEntry(String entry) throws SelectionException, F1Exception;

	int setEntryText(TextBuffer entry) throws SelectionException, F1Exception;

	int setFormattedEntry(TextBuffer entry, FormatRunList runs) throws SelectionException, F1Exception;

	com.f1j.ss.pivot.Range getPivotRangeRange();

	AutoFilter autoFilter() throws F1Exception;

	/**
	 * The data area and the criteria are passed as other Range objects.
	 */
	void advancedFilter(Range area, boolean copyToOtherLocation, boolean uniqueRecordsOnly, Range filterCriteria) throws F1Exception;

	void applyFormulaFilter(CellPoint2 header, boolean rowExpandable, boolean showButtons, CellPoint2 autoExpansionRange) throws SelectionException, F1Exception;
}
