/*
 * Builds a 3-D area band from a closed polygon in a PointBuffer3D. The polygon becomes the front
 * and back sides at two depths, and each polygon edge becomes a four-corner strip between them.
 * Upper or lower strips are left out when openAbove or openBelow is set. Strip faces are kept in a
 * Vector and reused across builds, and stripCount says how many are live; getSides orders them
 * back, strips, front.
 */
package com.f1j.chart.threed.paint;

import com.f1j.chart.threed.PointBuffer3D;

import java.util.Vector;

/**
 * A 3-D area band: the polygon of the buffer (upper edge forwards, lower edge backwards) as front
 * and back sides, joined by one strip per polygon edge. Stacked inner bands leave out the strips
 * along a neighbouring band.
 */
public class BandShape3D extends SolidShape3D {
	private final Vector strips = new Vector();
	private int stripCount;

	public int getKind() {
		return 4;
	}

	/**
	 * Builds the band from the closed buffer polygon: front at the buffer's front depth, back
	 * extent behind it. openBelow drops the strips of the lower edge, openAbove those of the
	 * upper edge.
	 */
	public void buildBand(PaintContext3D context, PointBuffer3D buffer, float extent, boolean stacked,
			boolean openBelow, boolean openAbove) {
		// The front depth is read from the x of the buffer's base vector.
		float frontZ = buffer.getBaseVector().x;
		float backZ = frontZ - extent;
		int n = buffer.getCount();
		int half = n / 2;
		// The polygon runs along the upper edge left to right, then the lower edge right to left,
		// so it turns clockwise seen from the front; the front side takes it in reverse.
		front.setVertexCount(n);
		back.setVertexCount(n);
		for (int i = 0; i < n; i++) {
			// The front side gets the vertices in reverse order, index n-1-i.
			front.setVertex(n - 1 - i, buffer.getX(i), buffer.getY(i), frontZ);
			back.setVertex(i, buffer.getX(i), buffer.getY(i), backZ);
		}
		// The count is reset so the strip faces from the last build are reused.
		stripCount = 0;
		for (int i = 0; i < n; i++) {
			// Taking the index mod n closes the polygon, so the last edge joins point n-1 back to
			// point 0.
			int j = (i + 1) % n;
			// Example with n = 8, half = 4: edges 0 to 2 are upper, 4 to 6 are lower, and edges 3
			// and 7 join the two ends, so they are always built.
			boolean upper = i < half - 1;
			boolean lower = i >= half && i < n - 1;
			if ((upper && openAbove) || (lower && openBelow))
				continue;
			Face3D strip = nextStrip();
			strip.setVertexCount(4);
			strip.setVertex(0, buffer.getX(i), buffer.getY(i), frontZ);
			strip.setVertex(1, buffer.getX(j), buffer.getY(j), frontZ);
			strip.setVertex(2, buffer.getX(j), buffer.getY(j), backZ);
			strip.setVertex(3, buffer.getX(i), buffer.getY(i), backZ);
		}
		// A band has no box sides, so their vertex counts are set to zero.
		left.setVertexCount(0);
		right.setVertexCount(0);
		top.setVertexCount(0);
		bottom.setVertexCount(0);
	}

	private Face3D nextStrip() {
		// A new face is added only when all stored ones are in use.
		if (stripCount == strips.size())
			strips.addElement(new Face3D());
		return (Face3D) strips.elementAt(stripCount++);
	}

	protected Face3D[] getSides() {
		// Faces past stripCount from an earlier, larger build are left out.
		Face3D[] sides = new Face3D[stripCount + 2];
		sides[0] = back;
		for (int i = 0; i < stripCount; i++)
			sides[i + 1] = (Face3D) strips.elementAt(i);
		sides[stripCount + 1] = front;
		return sides;
	}

	public void setPaletteIndex(int index) {
		super.setPaletteIndex(index);
		// Unused stored strips get the color too.
		for (int i = 0; i < strips.size(); i++)
			((Face3D) strips.elementAt(i)).setPaletteIndex(index);
	}
}
