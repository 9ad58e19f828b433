package com.f1j.data;

import com.f1j.data.query.DataQuery;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.Sheet;
import com.quavivan.util.F1Exception;

import java.io.OutputStream;

/**
 * A range of a sheet that a query fills: its place and options, and the calls the query's rows
 * are written through (range, metadata with field labels, rows of cells).
 */
public interface DataRange
{
	public String getName();

	public void setName(String name) throws F1Exception;

	/**
	 * Changes when the range is moved to another sheet.
	 */
	public Sheet getSheet();

	/**
	 * The cells the range covers now.
	 */
	public CellRange getRange();

	public DataQuery getQuery();

	/**
	 * True for the range of a report, whose layout comes from its XSLT document.
	 */
	public boolean isReportRange();

	public XSLTDocument getXSLTDocument();

	/**
	 * Moves the range to start at the row and column (of the other sheet).
	 */
	public void move(int row, int col) throws F1Exception;

	/**
	 * Moves the range to start at the row and column of the sheet; returns the range moved.
	 */
	public DataRange move(Sheet sheet, int row, int col) throws F1Exception;

	/**
	 * False while a refresh is being written into the range.
	 */
	public boolean isEditable();

	/**
	 * Reads the range's area again from the sheet, after rows were inserted into it or removed
	 * from it.
	 */
	public void update();

	public short getInsertMode();

	public void setInsertMode(short mode);

	public short getCellFormattingMode();

	public void setCellFormattingMode(short mode);

	public boolean isIncludeFieldNames();

	public void setIncludeFieldNames(boolean include);

	public boolean isIncludeRowNumbers();

	public void setIncludeRowNumbers(boolean include);

	public boolean isAdjustColWidth();

	public void setAdjustColWidth(boolean adjust);

	/**
	 * With true, column widths are fitted at the next refresh only, and adjust column width is
	 * then turned off.
	 */
	public void setResetAutoColumnWidthsAfterFirstRefresh(boolean reset);

	public boolean isFillDownFormulasAdjacentToRange();

	public void setFillDownFormulasAdjacentToRange(boolean fill);

	/**
	 * Writes the range's data as an RSML document.
	 */
	public void exportRSML(OutputStream out) throws Exception;

	/**
	 * Puts the range in design mode, where a report range shows its layout instead of data.
	 */
	public void invokeDesignMode();

	/**
	 * A refresh calls, in order: startRange, the metadata block, the rows, then endRange. The
	 * range is not editable between startRange and endRange.
	 */
	public void startRange() throws F1Exception;

	public void startMetaData() throws F1Exception;

	/**
	 * Each field's label comes between startFieldInfo and endFieldInfo, in field order.
	 */
	public void startFieldInfo() throws F1Exception;

	public void setFieldLabel(String label) throws F1Exception;

	public void endFieldInfo() throws F1Exception;

	public void endMetaData() throws F1Exception;

	/**
	 * Each row is startRow, its cells, then endRow. Each cell is startCell, one setCell, then
	 * endCell, which moves on to the next column.
	 */
	public void startRow() throws F1Exception;

	public void startCell() throws F1Exception;

	public void setCell(String text) throws F1Exception;

	public void setCell(double value) throws F1Exception;

	public void setCell(boolean value) throws F1Exception;

	/**
	 * A text cell taken as it is, without reading markup.
	 */
	public void setCellAsText(String text) throws F1Exception;

	public void endCell() throws F1Exception;

	public void endRow() throws F1Exception;

	/**
	 * The range takes its new area only here.
	 */
	public void endRange() throws F1Exception;
}
