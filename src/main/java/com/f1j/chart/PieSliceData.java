package com.f1j.chart;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.PointArray;
import com.quavivan.util.Obj;

/**
 * One pie slice: its data point, the bounds of its ellipse (shape) and the angles it covers, in
 * whole degrees as the painter takes them.
 */
public class PieSliceData extends Obj
{
	public DataPoint point;
	public HitRect   shape;
	public int       startAngle;
	public int       sweep;
	/** the radius of the hole a doughnut's ring slice leaves inside it; 0 for a pie slice */
	public int       hole;

	public PieSliceData(DataPoint point, HitRect shape, int startAngle, int sweep)
	{
		this.point      = point;
		this.shape      = shape;
		this.startAngle = startAngle;
		this.sweep      = sweep;
	}

	public void paintSlice(Painter painter)
	{
		if (hole <= 0)
		{
			ChartModel2.drawPieSlice(painter, this);
			return;
		}
		// a ring slice: along the outer edge from the start angle, then back along the hole's edge
		PointArray ring = new PointArray();
		// Only the width is used for the radius, so the ring is drawn circular.
		double r = shape.width / 2.0, cx = shape.x + r, cy = shape.y + r;
		// Steps 0..sweep trace the outer edge forward, then the hole's edge back. A sweep of 2
		// visits outer angles 0, 1, 2 and inner angles 2, 1, 0: 2 * sweep + 2 points.
		for (int a = 0; a <= 2 * sweep + 1; a++)
		{
			double angle = Math.toRadians(startAngle + (a <= sweep ? a : 2 * sweep + 1 - a));
			double radius = a <= sweep ? r : hole;
			ring.addPoint((int) Math.round(cx + radius * Math.cos(angle)), (int) Math.round(cy + radius * Math.sin(angle)));
		}
		painter.fillPath(ring);
		painter.drawPath(ring);
	}

	/**
	 * True when (x, y) lies inside the ellipse and between the slice's angles, measured
	 * clockwise from three o'clock as the slice's angles are.
	 */
	public boolean contains(int x, int y)
	{
		// A flat or inverted shape contains nothing and avoids dividing by a zero radius.
		if (shape.width <= 0 || shape.height <= 0)
			return false;
		double rx = shape.width / 2.0;
		double ry = shape.height / 2.0;
		double dx = (x - (shape.x + rx)) / rx;
		double dy = (y - (shape.y + ry)) / ry;
		if (dx * dx + dy * dy > 1)
			return false;
		double angle = Math.toDegrees(Math.atan2(dy, dx)) - startAngle;
		// This folds the angle into 0..360: -30 becomes 330.
		angle = ((angle % 360) + 360) % 360;
		// Inclusive, so a point on the closing edge belongs to this slice.
		return angle <= sweep;
	}
}
