package com.f1j.chart.threed.paint;

import com.quavivan.paint.PointArray;

/**
 * A path through points of the 3-D chart space and its projection on the painter; offset moves
 * the projected path, as while it is dragged.
 */
public class Path3D {
	/**
	 * Flat x, y, z triples; count is the number of points, not of floats.
	 */
	private float[] coords = new float[0];
	private int count;
	private final PointArray points = new PointArray();
	private int offsetX;
	private int offsetY;

	public void addPoint(float x, float y, float z) {
		if (coords.length < (count + 1) * 3) {
			// Starts at 12 floats (four points), then doubles.
			float[] grown = new float[Math.max(12, coords.length * 2)];
			System.arraycopy(coords, 0, grown, 0, count * 3);
			coords = grown;
		}
		coords[count * 3] = x;
		coords[count * 3 + 1] = y;
		coords[count * 3 + 2] = z;
		count++;
	}

	public int getCount() {
		return count;
	}

	public void copyFrom(Path3D other) {
		// The coordinates are cloned, so points added later to either path leave the other alone.
		coords = other.coords.clone();
		count = other.count;
		offsetX = other.offsetX;
		offsetY = other.offsetY;
		points.npoints = 0;
		for (int i = 0; i < other.points.npoints; i++)
			points.addPoint(other.points.xpoints[i], other.points.ypoints[i]);
	}

	/**
	 * Projects the points with the context, keeping the current offset.
	 */
	public void update(PaintContext3D context) {
		points.npoints = 0;
		Vector3D p = new Vector3D();
		for (int i = 0; i < count; i++) {
			context.getViewMatrix().project(coords[i * 3], coords[i * 3 + 1], coords[i * 3 + 2], p);
			// The stored offset is added again after each projection, so a drag survives a change
			// of view.
			points.addPoint(Math.round(p.x) + offsetX, Math.round(p.y) + offsetY);
		}
	}

	/**
	 * Sets the offset of the projected path to (dx, dy) from its projected place.
	 */
	public void offset(int dx, int dy) {
		// Moves by the change only, e.g. going from offset (5, 0) to (8, 2) shifts by (3, 2).
		points.moveBy(dx - offsetX, dy - offsetY);
		offsetX = dx;
		offsetY = dy;
	}

	/**
	 * The projected path; closed repeats the first point at the end.
	 */
	public PointArray getPoints(boolean closed) {
		PointArray result = new PointArray(points.npoints + 1);
		for (int i = 0; i < points.npoints; i++)
			result.addPoint(points.xpoints[i], points.ypoints[i]);
		if (closed && points.npoints > 0)
			result.addPoint(points.xpoints[0], points.ypoints[0]);
		return result;
	}
}
