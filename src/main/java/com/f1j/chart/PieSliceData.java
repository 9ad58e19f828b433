package com.f1j.chart;

import com.quavivan.paint.HitRect;

/**
 * One pie slice: its data point, the bounds of its ellipse (shape) and the angles it covers, in
 * whole degrees as the painter takes them.
 */
public class PieSliceData
{
	public DataPoint point;
	public HitRect   shape;
	public int       startAngle;
	public int       sweep;

	public PieSliceData(DataPoint point, HitRect shape, int startAngle, int sweep)
	{
		this.point      = point;
		this.shape      = shape;
		this.startAngle = startAngle;
		this.sweep      = sweep;
	}
}
