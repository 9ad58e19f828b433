package com.f1j.chart;

/**
 * The element of the radar charts, whose category axes run out from the centre: the line radar
 * (11) and the filled radar (12).
 */
class Chart3DAltElement extends ChartPlotModel implements SeriesGroupModel
{
	Chart3DAltElement(ChartModel2 chart)
	{
		super(chart);
	}

	public boolean acceptsType(short type)
	{
		// Only the two radar types, and none while the element is frozen.
		return (type == 11 || type == 12) && !isFrozen();
	}

	/**
	 * The series' group with its radial axes laid out in the element's square.
	 */
	public SeriesGroup getSeriesGroup(SeriesCollection series)
	{
		return series.getParent().layoutRadar(host, this);
	}

	public SeriesNode createSeries(short type)
	{
		switch (type)
		{
		// Type 11 gets a StackedLineSeries and type 12 a BarSeries; any other type gets a plain
		// SeriesNode.
		case 11:
			return new StackedLineSeries(host);
		case 12:
			return new BarSeries(host);
		default:
			return new SeriesNode(host);
		}
	}
}
