package com.f1j.chart;

/**
 * One point of a series as events report it: the series node, the data point and its value (NaN
 * when the point holds none).
 */
public class ChartSeriesEntry
{
	public SeriesNode series;
	public DataPoint point;
	public double value = Double.NaN;

	public void set(SeriesNode series, DataPoint point)
	{
		this.series = series;
		this.point = point;
		// getValue reads an empty point as 0, so hasValue is checked to keep NaN for empty and
		// null points.
		value = point != null && point.hasValue() ? point.getValue() : Double.NaN;
	}
}
