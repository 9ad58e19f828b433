/*
 * Draws a straight line between two mutable chart-space endpoints by projecting each through the
 * context's view matrix and rounding to whole painter coordinates.
 */
package com.f1j.chart.threed.paint;

import com.quavivan.paint.Painter;

/**
 * The line of a 3-D axis between two points of chart space.
 */
public class AxisLine3D {
	private final Vector3D start = new Vector3D();
	private final Vector3D end = new Vector3D();

	public Vector3D getStart() {
		return start;
	}

	public Vector3D getEnd() {
		return end;
	}

	public void draw(PaintContext3D context) {
		Painter painter = context.getPainter();
		// A null painter means only hit testing runs, so nothing is drawn.
		if (painter == null)
			return;
		Vector3D a = context.project(start.x, start.y, start.z);
		Vector3D b = context.project(end.x, end.y, end.z);
		painter.lineTo(Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y));
	}
}
