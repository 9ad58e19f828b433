package com.f1j.chart;

import com.quavivan.paint.HitRect;

/**
 * The tracking state of a series: the series being tracked and the bounds it reports.
 */
public class ChartTracker extends HitRect
{
	/**
	 * This is null until setSeries is called.
	 */
	public SeriesNode series;

	public void setSeries(SeriesNode series)
	{
		this.series = series;
	}

	public SeriesNode getSeries()
	{
		return series;
	}
}
