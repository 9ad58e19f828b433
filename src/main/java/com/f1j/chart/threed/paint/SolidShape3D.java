/*
 * Models a solid as eight corner points joined into six four-sided faces, projects those faces and
 * paints them back to front. A subclass fills the corners through corner(i, j, k), as buildBox
 * does for plain and tapered boxes, and buildSides then joins them into faces. transform must run
 * before paint: it projects each face, which gives the face the depth paint sorts by, and it sets
 * the shape's own depth to the average over the non-empty faces. getOutline, containsPoint and the
 * face getters read the faces' projected points. Subclasses with other faces override getSides,
 * which every pass goes through.
 */
package com.f1j.chart.threed.paint;

import com.quavivan.paint.PointArray;

/**
 * Base of the solid 3-D shapes of a series (bars, line ribbons, area bands): six sides built from
 * eight corners, projected by transform and painted back to front. Corner (i, j, k) has i = 1 at
 * the high end along x, j = 1 at the top and k = 1 at the front.
 */
public abstract class SolidShape3D implements DepthItem {
	protected final Face3D left = new Face3D();
	protected final Face3D right = new Face3D();
	protected final Face3D top = new Face3D();
	protected final Face3D bottom = new Face3D();
	protected final Face3D front = new Face3D();
	protected final Face3D back = new Face3D();
	protected final LabelInfo3D labelInfo = new LabelInfo3D();
	private float depth;
	/**
	 * Eight corners, created once in the constructor and after that only set in place.
	 */
	private final Vector3D[] corners = new Vector3D[8];

	protected SolidShape3D() {
		for (int i = 0; i < corners.length; i++)
			corners[i] = new Vector3D();
	}

	/**
	 * 1 for a simple bar, 2 for a compound bar, 3 for a line ribbon, 4 for an area band, 5 for a
	 * pie wedge.
	 */
	public abstract int getKind();

	protected Vector3D corner(int i, int j, int k) {
		// Packs the three 0/1 coordinates into an index from 0 to 7: (1, 1, 0) is 1 + 2 = 3, and
		// (0, 0, 1) is 4.
		return corners[i | (j << 1) | (k << 2)];
	}

	/**
	 * Builds the sides from the eight corners set with corner(i, j, k).
	 */
	protected void buildSides() {
		// Opposite sides list their corners in reverse turning order. In x, y, front runs (0,0) to
		// (1,0) to (1,1), while back runs (0,0) to (0,1) to (1,1). Seen from outside, each side is
		// therefore walked round the same way.
		front.setQuad(corner(0, 0, 1), corner(1, 0, 1), corner(1, 1, 1), corner(0, 1, 1));
		back.setQuad(corner(0, 0, 0), corner(0, 1, 0), corner(1, 1, 0), corner(1, 0, 0));
		right.setQuad(corner(1, 0, 1), corner(1, 0, 0), corner(1, 1, 0), corner(1, 1, 1));
		left.setQuad(corner(0, 0, 0), corner(0, 0, 1), corner(0, 1, 1), corner(0, 1, 0));
		top.setQuad(corner(0, 1, 1), corner(1, 1, 1), corner(1, 1, 0), corner(0, 1, 0));
		bottom.setQuad(corner(0, 0, 0), corner(1, 0, 0), corner(1, 0, 1), corner(0, 0, 1));
	}

	/**
	 * Builds a box from x1 to x2, y1 to y2 and z1 (back) to z2 (front). The values run along y
	 * when valueAlongY is set, else along x; the cross section is scaled by taperLow at the low
	 * value end and by taperHigh at the high end (1 is the full section, pyramids and cones use
	 * less). openLow and openHigh leave the low or high end side out, for bars that touch a
	 * neighbour there.
	 */
	public void buildBox(PaintContext3D context, float x1, float x2, float y1, float y2, float z1, float z2,
			float taperLow, float taperHigh, boolean valueAlongY, boolean openLow, boolean openHigh) {
		// zc and zh are the depth centre and the half-depth, so an untapered corner lands at zc -
		// zh = z1 or zc + zh = z2.
		float zc = (z1 + z2) / 2, zh = (z2 - z1) / 2;
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 2; j++)
				for (int k = 0; k < 2; k++) {
					float x, y;
					// The depth narrows with the same taper as the cross section, moving z towards
					// zc at the tapered end: z1 = 0, z2 = 2 and taper 0.5 give z 0.5 and 1.5.
					float z = zc + (k == 0 ? -zh : zh) * (valueAlongY ? (j == 0 ? taperLow : taperHigh) : (i == 0 ? taperLow : taperHigh));
					// With values along y, the j = 1 end is the high value end, so x narrows
					// there: x1 = 0, x2 = 4 and taperHigh 0.5 put the top corners at x 1 and 3,
					// while the bottom stays 0 to 4.
					if (valueAlongY) {
						float t = j == 0 ? taperLow : taperHigh;
						float xc = (x1 + x2) / 2, xh = (x2 - x1) / 2;
						x = xc + (i == 0 ? -xh : xh) * t;
						y = j == 0 ? y1 : y2;
					} else {
						// Along x the taper is picked by i instead, which narrows y around its
						// centre at the left or right end.
						float t = i == 0 ? taperLow : taperHigh;
						float yc = (y1 + y2) / 2, yh = (y2 - y1) / 2;
						x = i == 0 ? x1 : x2;
						y = yc + (j == 0 ? -yh : yh) * t;
					}
					corner(i, j, k).set(x, y, z);
				}
		buildSides();
		// The open ends are set after buildSides, because buildSides gives every side four
		// vertices. A count of 0 then empties the side, so transform leaves it out of the depth
		// average.
		Face3D lowEnd = valueAlongY ? bottom : left;
		Face3D highEnd = valueAlongY ? top : right;
		lowEnd.setVertexCount(openLow ? 0 : 4);
		highEnd.setVertexCount(openHigh ? 0 : 4);
	}

	/**
	 * Projects every side; the mode is kept for shapes that project more than their sides.
	 */
	public void transform(PaintContext3D context, short mode) {
		// Every side is projected, empty ones included, but only sides with vertices count toward
		// the shape depth; a shape with none gets depth 0.
		Face3D[] sides = getSides();
		float sum = 0;
		int n = 0;
		for (int i = 0; i < sides.length; i++) {
			sides[i].project(context);
			if (sides[i].getVertexCount() > 0) {
				sum += sides[i].getDepth();
				n++;
			}
		}
		depth = n > 0 ? sum / n : 0;
	}

	/**
	 * Returns a new array on every call, so sorting it in paint never reorders the sides for any
	 * other caller.
	 */
	protected Face3D[] getSides() {
		return new Face3D[] {back, bottom, left, right, top, front};
	}

	public float getDepth() {
		return depth;
	}

	/**
	 * Paints the visible sides, deepest first.
	 */
	public void paint(PaintContext3D context) {
		Face3D[] sides = getSides();
		// Sorts by face depth, largest first, so the face with the largest depth is painted first
		// and the faces painted after it cover it.
		java.util.Arrays.sort(sides, (a, b) -> Float.compare(b.getDepth(), a.getDepth()));
		for (int i = 0; i < sides.length; i++)
			sides[i].paint(context);
	}

	public void paintOverlay(PaintContext3D context) {
	}

	/**
	 * Hit-tests only the visible sides, and the first side that holds the point settles the
	 * answer.
	 */
	public boolean containsPoint(int x, int y) {
		Face3D[] sides = getSides();
		for (int i = 0; i < sides.length; i++)
			if (sides[i].isVisible() && sides[i].contains(x, y))
				return true;
		return false;
	}

	public boolean contains(int x, int y) {
		return containsPoint(x, y);
	}

	/**
	 * Color of the front, back, top and bottom; the caller colors left and right itself.
	 */
	public void setPaletteIndex(int index) {
		front.setPaletteIndex(index);
		back.setPaletteIndex(index);
		top.setPaletteIndex(index);
		bottom.setPaletteIndex(index);
	}

	public Face3D getLeftSide() {
		return left;
	}

	public Face3D getRightSide() {
		return right;
	}

	public Face3D getTopSide() {
		return top;
	}

	public Face3D getBottomSide() {
		return bottom;
	}

	public Face3D getFrontSide() {
		return front;
	}

	public Face3D getBackSide() {
		return back;
	}

	public PointArray getLeftFace(boolean closed) {
		return left.getPoints(closed);
	}

	public PointArray getRightFace(boolean closed) {
		return right.getPoints(closed);
	}

	public PointArray getTopFace(boolean closed) {
		return top.getPoints(closed);
	}

	public PointArray getBottomFace(boolean closed) {
		return bottom.getPoints(closed);
	}

	public PointArray getFrontFace(boolean closed) {
		return front.getPoints(closed);
	}

	public PointArray getBackFace(boolean closed) {
		return back.getPoints(closed);
	}

	public LabelInfo3D getLabelInfo() {
		return labelInfo;
	}

	/**
	 * Convex hull of the projected corners of all sides: the shape's outline on the painter.
	 */
	public PointArray getOutline() {
		// The first pass sizes the arrays from the vertex counts, and the second copies each
		// side's open point list into them.
		Face3D[] sides = getSides();
		int total = 0;
		for (int i = 0; i < sides.length; i++)
			total += sides[i].getVertexCount();
		int[] xs = new int[total];
		int[] ys = new int[total];
		int n = 0;
		for (int i = 0; i < sides.length; i++) {
			PointArray p = sides[i].getPoints(false);
			for (int j = 0; j < p.npoints; j++) {
				xs[n] = p.xpoints[j];
				ys[n] = p.ypoints[j];
				n++;
			}
		}
		// The hull keeps only the extreme projected corners, so hidden and inner corners drop out
		// of the outline.
		return hull(xs, ys, n);
	}

	/**
	 * Monotone chain convex hull.
	 */
	static PointArray hull(int[] xs, int[] ys, int n) {
		// Sorts indices by x, then by y, and leaves the coordinate arrays untouched; h collects
		// indices of hull points, the lower chain first and then the upper.
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++)
			order[i] = i;
		java.util.Arrays.sort(order, (a, b) -> xs[a] != xs[b] ? Integer.compare(xs[a], xs[b]) : Integer.compare(ys[a], ys[b]));
		int[] h = new int[2 * n + 1];
		int k = 0;
		for (int i = 0; i < n; i++) {
			// Pops hull points while the last two and the new one fail to make a left turn (cross
			// <= 0), so collinear and duplicate points are dropped as well.
			while (k >= 2 && cross(xs, ys, h[k - 2], h[k - 1], order[i]) <= 0)
				k--;
			h[k++] = order[i];
		}
		// t marks where the upper chain starts, so that chain never pops lower-chain points. It
		// runs back from the next-to-last point and ends by pushing order[0] again, so for two or
		// more points the result repeats its first point at the end and is closed. One point gives
		// just that point, and none gives an empty array.
		for (int i = n - 2, t = k + 1; i >= 0; i--) {
			while (k >= t && cross(xs, ys, h[k - 2], h[k - 1], order[i]) <= 0)
				k--;
			h[k++] = order[i];
		}
		PointArray result = new PointArray(k);
		for (int i = 0; i < k; i++)
			result.addPoint(xs[h[i]], ys[h[i]]);
		return result;
	}

	/**
	 * Cross product of (a - o) and (b - o), which is positive for a counterclockwise turn with x
	 * right and y up; the products are formed as long so that large coordinate products do not
	 * overflow int.
	 */
	private static long cross(int[] xs, int[] ys, int o, int a, int b) {
		return (long) (xs[a] - xs[o]) * (ys[b] - ys[o]) - (long) (ys[a] - ys[o]) * (xs[b] - xs[o]);
	}
}
