package com.f1j.data;

import com.f1j.data.query.DataQuery;
import com.f1j.data.source.Source;
import com.f1j.spreadsheet.CellRange;
import com.quavivan.util.F1Exception;

/**
 * The data ranges of a sheet, by name and by position.
 */
public interface DataRangeCollection
{
	/**
	 * A new data range under the name covering the cells; the name must be new.
	 */
	public DataRange factory(String name, int row1, int col1, int row2, int col2) throws F1Exception;

	/**
	 * A new data range under the name starting at the cell.
	 */
	public DataRange factory(String name, int row, int col) throws F1Exception;

	/**
	 * A new report range under the name covering the cells.
	 */
	public DataRange createReportRange(String name, int row1, int col1, int row2, int col2) throws F1Exception;

	public DataRange createReportRange(String name, int row, int col) throws F1Exception;

	public DataRange find(String name);

	/**
	 * The range whose area holds the cell, or null.
	 */
	public DataRange find(int row, int col);

	public DataRange[] get();

	public int getSize();

	/**
	 * Index from 0 to getSize() - 1, in the order the ranges were added.
	 */
	public DataRange getDataRange(int index);

	public int indexOf(DataRange range);

	/**
	 * The range is first detached from its query, so the query no longer fills it.
	 */
	public void delete(DataRange range);

	/**
	 * Makes the query fill the range; null detaches the range from its query.
	 */
	public void setDataQuery(DataRange range, DataQuery query) throws F1Exception;

	/**
	 * Makes the range read from the source; null detaches the range from its source.
	 */
	public void setDataSource(DataRange range, Source source) throws F1Exception;

	/**
	 * The selection as a range of cells the collection can use.
	 */
	public CellRange toCellRange(CellRange selection);
}
