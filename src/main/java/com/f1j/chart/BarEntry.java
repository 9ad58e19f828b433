package com.f1j.chart;

/**
 * The entry of one bar: negative is set while the bar grows from its base downwards (its base
 * lies above its value).
 */
public class BarEntry extends SeriesEntry
{
	public boolean negative;

	/**
	 * Only passes the group on; negative starts false.
	 */
	public BarEntry(ChartGroupBase group)
	{
		super(group);
	}
}
