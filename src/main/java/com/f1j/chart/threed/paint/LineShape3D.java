/*
 * Draws a 3-D line as a ribbon of flat BarShape3D segments, one between each pair of neighbouring
 * buffer points, spanning the depth band. setSegmentCount must be called before buildLine, because
 * buildLine fills only that many segments. Segments paint deepest first, and the shape's depth is
 * their average depth.
 */
package com.f1j.chart.threed.paint;

import com.f1j.chart.threed.PointBuffer3D;

/**
 * A 3-D line: a ribbon of one flat segment per pair of neighbouring points, running from the back
 * to the front of the series' depth band.
 */
public class LineShape3D extends SolidShape3D {
	private BarShape3D[] segments = new BarShape3D[0];
	private int segmentCount;

	public int getKind() {
		return 3;
	}

	public void setSegmentCount(int count) {
		// A negative count is read as 0.
		if (count < 0)
			count = 0;
		// The array only grows and never shrinks. Example: with length 3 and count 5, three
		// segments are kept and two new ones are added.
		if (segments.length < count) {
			BarShape3D[] grown = new BarShape3D[count];
			System.arraycopy(segments, 0, grown, 0, segments.length);
			for (int i = segments.length; i < count; i++)
				grown[i] = new BarShape3D();
			segments = grown;
		}
		segmentCount = count;
	}

	public int getSegmentCount() {
		return segmentCount;
	}

	public BarShape3D getSegment(int index) {
		return segments[index];
	}

	/**
	 * Builds one ribbon segment between each pair of buffer points; the ribbon spans depth from
	 * the buffer's front back by extent.
	 */
	public void buildLine(PaintContext3D context, PointBuffer3D buffer, float extent) {
		float frontZ = buffer.getBaseVector().x;
		float backZ = frontZ - extent;
		// Example: 5 points with a segmentCount of 10 build 4 segments; the rest keep their old
		// corners.
		int n = Math.min(segmentCount, buffer.getCount() - 1);
		for (int i = 0; i < n; i++) {
			BarShape3D s = segments[i];
			float xa = buffer.getX(i), ya = buffer.getY(i);
			float xb = buffer.getX(i + 1), yb = buffer.getY(i + 1);
			// Corner i = 0 is the point with the smaller x, so the sides keep their orientation.
			if (xb < xa) {
				float t = xa; xa = xb; xb = t;
				t = ya; ya = yb; yb = t;
			}
			// k = 0 is the back depth and k = 1 the front. Both corners at each end are equal, so
			// the segment is a flat strip.
			for (int k = 0; k < 2; k++) {
				float z = k == 0 ? backZ : frontZ;
				s.corner(0, 0, k).set(xa, ya, z);
				s.corner(0, 1, k).set(xa, ya, z);
				s.corner(1, 0, k).set(xb, yb, z);
				s.corner(1, 1, k).set(xb, yb, z);
			}
			s.buildSides();
		}
	}

	public void transform(PaintContext3D context, short mode) {
		// The segments are transformed before the shape itself.
		for (int i = 0; i < segmentCount; i++)
			segments[i].transform(context, mode);
		super.transform(context, mode);
	}

	public void setPaletteIndex(int index) {
		super.setPaletteIndex(index);
		// Every allocated segment is colored, including those past segmentCount.
		for (int i = 0; i < segments.length; i++) {
			segments[i].setPaletteIndex(index);
			segments[i].getLeftSide().setPaletteIndex(index);
			segments[i].getRightSide().setPaletteIndex(index);
		}
	}

	/**
	 * Segments paint from the deepest to the nearest.
	 */
	public void paint(PaintContext3D context) {
		BarShape3D[] order = new BarShape3D[segmentCount];
		System.arraycopy(segments, 0, order, 0, segmentCount);
		// The sort is by descending depth.
		java.util.Arrays.sort(order, (a, b) -> Float.compare(b.getDepth(), a.getDepth()));
		for (int i = 0; i < order.length; i++)
			order[i].paint(context);
	}

	public boolean containsPoint(int x, int y) {
		for (int i = 0; i < segmentCount; i++)
			if (segments[i].containsPoint(x, y))
				return true;
		return false;
	}

	public float getDepth() {
		// Example: segment depths 2 and 4 give 3.
		if (segmentCount == 0)
			return super.getDepth();
		float sum = 0;
		for (int i = 0; i < segmentCount; i++)
			sum += segments[i].getDepth();
		return sum / segmentCount;
	}
}
