package com.f1j.chart.threed;

import com.f1j.chart.threed.paint.Vector3D;

/**
 * The points of one 3-D series in chart space (x, y), reused between paints. The base vector
 * holds the series' depth band: x its front, y its back. An area band fills the buffer with its
 * upper edge forwards and its lower edge backwards and closes it.
 */
public class PointBuffer3D {
	private float[] xs = new float[0];
	private float[] ys = new float[0];
	private int count;
	private boolean closed;
	private final Vector3D base = new Vector3D();
	private float minY;
	private float maxY;

	/**
	 * Sizes the buffer for count points.
	 */
	public void reset(int count, boolean closed) {
		// The arrays only grow. When they grow the old points are not copied, so every point must
		// be set again.
		if (xs.length < count) {
			xs = new float[count];
			ys = new float[count];
		}
		// count can be below capacity; slots past count are ignored.
		this.count = count;
		this.closed = closed;
	}

	public Vector3D getBaseVector() {
		return base;
	}

	/**
	 * The index is checked against capacity only, not against count.
	 */
	public void setPoint(int index, float x, float y) {
		xs[index] = x;
		ys[index] = y;
	}

	public float getX(int index) {
		return xs[index];
	}

	public float getY(int index) {
		return ys[index];
	}

	public int getCount() {
		return count;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Ends filling: works out the vertical range of the points. A band must hold an even count,
	 * one lower point for each upper one; a trailing odd point is dropped.
	 */
	public void finish(boolean band) {
		if (band && (count & 1) != 0)
			count--;
		// On an empty buffer, minY stays above maxY.
		minY = Float.MAX_VALUE;
		maxY = -Float.MAX_VALUE;
		for (int i = 0; i < count; i++) {
			minY = Math.min(minY, ys[i]);
			maxY = Math.max(maxY, ys[i]);
		}
	}

	public float getMinY() {
		return minY;
	}

	public float getMaxY() {
		return maxY;
	}

	/**
	 * Depth of the series' band, front minus back.
	 */
	public float getExtent() {
		// Positive while the front lies at a larger z than the back.
		return base.x - base.y;
	}
}
