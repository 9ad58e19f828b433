package com.f1j.chart;

/**
 * The plotted values of a run of data points, one PointValues per point: first is the value (y),
 * second the category or x value, third the base or end (area bottom, bubble size, error bar
 * end). Every entry has the same number of slots.
 */
public class PointList {
	private final int width;
	private PointValues[] points = new PointValues[0];
	private int size;

	public PointList(int width) {
		this.width = width;
	}

	public int getSize() {
		return size;
	}

	public PointValues getPoint(int index) {
		return points[index];
	}

	/**
	 * Puts the values object in place at index; the list then shares it.
	 */
	public void setPoint(int index, PointValues values) {
		points[index] = values;
	}

	/**
	 * Sets the size. keep leaves the values of kept entries as they are, otherwise they are
	 * cleared; allocate gives every entry without a values object a cleared one, else such entries
	 * stay empty until setPoint fills them.
	 */
	public void resize(int newSize, boolean keep, boolean allocate) {
		if (points.length < newSize) {
			// Growth at least doubles, e.g. 4 slots grown to size 5 become 8, so repeated addPoint
			// calls copy rarely.
			PointValues[] grown = new PointValues[Math.max(newSize, points.length * 2)];
			System.arraycopy(points, 0, grown, 0, points.length);
			points = grown;
		}
		// Entries past the new size are dropped, so a later grow starts them afresh.
		for (int i = newSize; i < size; i++)
			points[i] = null;
		for (int i = 0; i < newSize; i++) {
			if (points[i] == null) {
				if (allocate)
					points[i] = new PointValues(width);
			} else if (!keep || i >= size) {
				clear(points[i]);
			}
		}
		size = newSize;
	}

	private void clear(PointValues values) {
		for (int i = 0; i < width; i++)
			values.set(i, 0);
	}

	/**
	 * Appends a point with the given x (second) and y (first) values.
	 */
	public void addPoint(double x, double y) {
		// allocate guarantees the new last entry has a values object, and it is cleared before x
		// and y are set.
		resize(size + 1, true, true);
		PointValues values = points[size - 1];
		values.setSecond(x);
		values.setFirst(y);
	}
}
