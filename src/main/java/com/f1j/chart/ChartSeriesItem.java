package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;

/**
 * The painted item of one data point of a series node: its bounds and the point it shows.
 */
public class ChartSeriesItem extends HitRect
{
	public DataPoint point;
	public SeriesNode owner;

	public ChartSeriesItem()
	{
	}

	public ChartSeriesItem(SeriesNode owner)
	{
		this.owner = owner;
	}

	/** Fills the item's bounds with the brush the painter holds for the series. */
	public void paint(Painter g)
	{
		// Nothing is painted for empty bounds, a null point, or a point whose cell held no value.
		if (!isEmpty() && point != null && !point.isSkipped())
			g.fillRect(x, y, width, height);
	}
}
