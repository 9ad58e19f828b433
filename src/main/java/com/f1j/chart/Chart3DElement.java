package com.f1j.chart;

/**
 * The element of the flat charts drawn against category and value axes: column and bar (0, 4),
 * line (1), area (2), step (3), stock (5), scatter (8) and bubble (9).
 */
class Chart3DElement extends ChartPlotModel
{
	Chart3DElement(ChartModel2 chart)
	{
		super(chart);
	}

	public boolean acceptsType(short type)
	{
		switch (type)
		{
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 8:
		case 9:
			// A frozen element accepts no type, even one it can draw.
			return !isFrozen();
		default:
			return false;
		}
	}

	public SeriesNode createSeries(short type)
	{
		switch (type)
		{
		case 0:
		case 4:
			return new BarChart(host);
		case 2:
			return new AreaSeries(host);
		case 3:
			// Type 3 is an AreaChart, while type 2 is an AreaSeries.
			return new AreaChart(host);
		case 9:
			return new BubbleChart(host);
		// Types 1, 5 and 8 share one point series class.
		case 1:
		case 5:
		case 8:
			return new PointSeriesBase(host);
		default:
			return new SeriesNode(host);
		}
	}
}
