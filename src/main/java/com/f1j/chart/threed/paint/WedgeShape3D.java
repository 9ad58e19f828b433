/*
 * Builds a pie wedge from a fan of faces. The arc is cut into equal steps; top and bottom become
 * polygons of the arc points plus the centre, and each step adds one strip on the round side.
 * Strips are Face3D objects kept in a list that only grows and is reused on the next build.
 * stripCount says how many of them belong to the current wedge. getSides hands only those strips,
 * along with bottom, the cut sides and top, to the projection, painting and hit testing in
 * SolidShape3D. Front and back are always left empty.
 */
package com.f1j.chart.threed.paint;

import java.util.Vector;

/**
 * A 3-D pie wedge: the slice of a flat round pie lying in the x-z plane, from y 0 (bottom) to its
 * height (top). The top and bottom are the slice, left and right its cut sides at the start and
 * end angles, and one strip per step of the arc makes the round outer side. Angles run as in the
 * flat pie: clockwise from the +x side, seen from above, with +z towards the front.
 */
public class WedgeShape3D extends SolidShape3D {
	/** The arc is drawn in steps of at most this many degrees. */
	private static final double STEP = 10;

	private final Vector strips = new Vector();
	private int stripCount;

	public int getKind() {
		return 5;
	}

	/**
	 * Builds the wedge around the centre (cx, cz) with the given radius and height, from start
	 * degrees over sweep degrees; a whole pie has no cut sides.
	 */
	public void buildWedge(float cx, float cz, float radius, float height, double start, double sweep) {
		// For example, a 45 degree sweep gives 5 steps of 9 degrees and 6 arc points, and a zero
		// sweep still gets one step.
		int steps = Math.max(1, (int) Math.ceil(sweep / STEP));
		float[] xs = new float[steps + 1];
		float[] zs = new float[steps + 1];
		for (int i = 0; i <= steps; i++) {
			double a = Math.toRadians(start + sweep * i / steps);
			xs[i] = cx + radius * (float) Math.cos(a);
			zs[i] = cz + radius * (float) Math.sin(a);
		}
		// Each side starts at a corner where it turns outwards, so its normal points out of the
		// wedge even when the wedge is wider than half the pie.
		top.setVertexCount(steps + 2);
		bottom.setVertexCount(steps + 2);
		for (int i = 0; i <= steps; i++) {
			// The top runs the arc backwards and the bottom runs it forwards, and each ends at the
			// centre vertex added below.
			top.setVertex(i, xs[steps - i], height, zs[steps - i]);
			bottom.setVertex(i, xs[i], 0, zs[i]);
		}
		top.setVertex(steps + 1, cx, height, cz);
		bottom.setVertex(steps + 1, cx, 0, cz);
		// From 360 degrees on, the slice closes on itself, so the cut sides are emptied instead of
		// filled.
		boolean whole = sweep >= 360;
		left.setVertexCount(whole ? 0 : 4);
		right.setVertexCount(whole ? 0 : 4);
		if (!whole) {
			left.setVertex(0, cx, height, cz);
			left.setVertex(1, xs[0], height, zs[0]);
			left.setVertex(2, xs[0], 0, zs[0]);
			left.setVertex(3, cx, 0, cz);
			right.setVertex(0, cx, height, cz);
			right.setVertex(1, cx, 0, cz);
			right.setVertex(2, xs[steps], 0, zs[steps]);
			right.setVertex(3, xs[steps], height, zs[steps]);
		}
		// The count is reset before reuse, so strips left over from a wider earlier wedge are kept
		// but not returned by getSides.
		stripCount = 0;
		for (int i = 0; i < steps; i++) {
			Face3D strip = nextStrip();
			strip.setVertexCount(4);
			strip.setVertex(0, xs[i], height, zs[i]);
			strip.setVertex(1, xs[i + 1], height, zs[i + 1]);
			strip.setVertex(2, xs[i + 1], 0, zs[i + 1]);
			strip.setVertex(3, xs[i], 0, zs[i]);
		}
		front.setVertexCount(0);
		back.setVertexCount(0);
	}

	private Face3D nextStrip() {
		if (stripCount == strips.size())
			strips.addElement(new Face3D());
		return (Face3D) strips.elementAt(stripCount++);
	}

	protected Face3D[] getSides() {
		Face3D[] sides = new Face3D[stripCount + 4];
		sides[0] = bottom;
		sides[1] = left;
		sides[2] = right;
		for (int i = 0; i < stripCount; i++)
			sides[i + 3] = (Face3D) strips.elementAt(i);
		sides[stripCount + 3] = top;
		return sides;
	}

	public void setPaletteIndex(int index) {
		super.setPaletteIndex(index);
		left.setPaletteIndex(index);
		right.setPaletteIndex(index);
		// Every strip in the list is colored, unused ones too, so a strip that is reused later
		// already has the color.
		for (int i = 0; i < strips.size(); i++)
			((Face3D) strips.elementAt(i)).setPaletteIndex(index);
	}
}
