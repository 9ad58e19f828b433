package com.f1j.chart.threed.paint;

/**
 * The four corner points of a 3-D axis's scale plane: 0 and 1 at the start of the axis, 2 and
 * 3 at its end, the odd ones on the far side.
 */
public class AxisScale {
	/**
	 * The four points are made once and updated in place, so references from getPoint stay
	 * current.
	 */
	private final Vector3D[] points = {new Vector3D(), new Vector3D(), new Vector3D(), new Vector3D()};

	public Vector3D getPoint(int index) {
		// The index runs from 0 to 3.
		return points[index];
	}

	public void setPoint(int index, float x, float y, float z) {
		points[index].set(x, y, z);
	}
}
