package com.f1j.chart;

/**
 * How a chart controller shows its chart: the zoom in percent and whether the user may select
 * and edit the chart's parts with the mouse.
 */
public class ChartViewState
{
	/**
	 * 100 shows the chart at full size, and 200 shows it twice as large.
	 */
	public int zoom = 100;
	public boolean interactive = true;
}
