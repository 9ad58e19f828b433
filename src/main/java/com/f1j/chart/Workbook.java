package com.f1j.chart;

/**
 * The chart's owner as the elements of a chart view see it while they paint: the chart type
 * being drawn (the level), whether the chart is shown in a document and how the view is used
 * (paint mode 1: the chart is live and laid out before its bounds are read), and whether the
 * categories are counted from the data rather than from an axis.
 */
public class Workbook
{
	/**
	 * Each call reads the host afresh; nothing is cached here.
	 */
	private final ChartHost host;

	Workbook(ChartHost host)
	{
		this.host = host;
	}

	public short getLevel()
	{
		// The level is the host's chart type.
		return host.getChartType();
	}

	public boolean isAttached()
	{
		return host.isDisplayable();
	}

	public short getPaintMode()
	{
		return host.getInteractionMode();
	}

	/**
	 * True for the chart types drawn without axes (pie 6, doughnut 7, pie of pie 10): their
	 * categories are counted from the data (getOverlapCount), as no category axis holds them.
	 */
	public boolean isGrouped()
	{
		short type = host.getChartType();
		return type == 6 || type == 7 || type == 10;
	}

	/** The number of categories in the data: the most points any series has. */
	public int getOverlapCount()
	{
		return host.getMaxPoints();
	}
}
