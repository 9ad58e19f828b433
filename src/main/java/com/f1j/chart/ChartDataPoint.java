package com.f1j.chart;

import com.quavivan.util.F1Exception;

/**
 * One data point as the chart model shows it: its format, data label, pie explosion and fill of
 * negative values, and the series group and chart groups it belongs to.
 */
public interface ChartDataPoint
{
	ChartDataLabel getDataLabel();

	Format getFormat();

	void setFormat(Format format) throws F1Exception;

	int getExplosion();

	void setExplosion(int explosion);

	boolean isInvertNegative();

	void setInvertNegative(boolean invert);

	int getLabelCount();

	int getGroupCount();

	SeriesGroupView getGroupView();

	short getSeriesType();
}
