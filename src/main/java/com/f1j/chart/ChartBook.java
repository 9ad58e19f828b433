package com.f1j.chart;

import com.quavivan.util.CellValue;

/**
 * The source of a chart's data as the chart reads it: a number of sheets (the series sources),
 * each with a name (its range), a number of points and possibly no data (a series without data
 * is not shown); update reads the source cells again.
 */
public interface ChartBook
{
	int getSheetCount();

	int getPointCount(int sheet);

	boolean hasData(int sheet);

	CellValue getRange(int sheet);

	/**
	 * A value of a point: dimension 0 the value, 1 the x value, 2 the bubble size; null when the
	 * cell is missing.
	 */
	CellValue getValueCell(int sheet, int point, int dimension);

	void update();
}
