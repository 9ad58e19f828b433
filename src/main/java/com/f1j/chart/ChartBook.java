package com.f1j.chart;

/**
 * The source of a chart's data as the chart reads it: a number of sheets (the series sources),
 * each with a number of points and possibly no data; update reads the source cells again.
 */
public interface ChartBook
{
	int getSheetCount();

	int getPointCount(int sheet);

	boolean hasData(int sheet);

	void update();
}
