package com.f1j.chart;

/**
 * The renderer of an axis that shows tick marks and gridlines but no tick labels (the radial
 * axis of a radar).
 */
public class AxisTickRenderer extends AxisRenderer
{
	public AxisTickRenderer(ChartAxis axis)
	{
		// Everything comes from AxisRenderer; this only passes the axis on.
		super(axis);
	}
}
