package com.f1j.chart.threed.paint;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.PointArray;

/**
 * One flat side of a 3-D shape: its corners in chart space, listed counter-clockwise as seen from
 * outside, and after project their painter positions. A side faces the viewer when its projected
 * corners turn clockwise on the painter (y grows downwards).
 */
public class Face3D {
	/**
	 * Only ever grown, never shrunk; slots past count keep their Vector3D objects for reuse.
	 */
	private Vector3D[] vertices = new Vector3D[0];
	private int count;
	private final PointArray points = new PointArray();
	private final Vector3D normal = new Vector3D();
	private boolean visible;
	private float depth;
	private int paletteIndex = 8;

	/**
	 * Growing keeps the existing corners; shrinking only lowers count. A count of 0 leaves a side
	 * that adds no depth, is never visible and never paints.
	 */
	public void setVertexCount(int n) {
		if (vertices.length < n) {
			Vector3D[] grown = new Vector3D[n];
			System.arraycopy(vertices, 0, grown, 0, vertices.length);
			for (int i = vertices.length; i < n; i++)
				grown[i] = new Vector3D();
			vertices = grown;
		}
		count = n;
	}

	public int getVertexCount() {
		return count;
	}

	public void setVertex(int index, float x, float y, float z) {
		vertices[index].set(x, y, z);
	}

	public Vector3D getVertex(int index) {
		return vertices[index];
	}

	public void setQuad(Vector3D a, Vector3D b, Vector3D c, Vector3D d) {
		setVertexCount(4);
		vertices[0].copyFrom(a);
		vertices[1].copyFrom(b);
		vertices[2].copyFrom(c);
		vertices[3].copyFrom(d);
	}

	/**
	 * Projects the corners and works out depth (the mean corner depth), visibility and normal.
	 */
	public void project(PaintContext3D context) {
		points.npoints = 0;
		Vector3D p = new Vector3D();
		float sum = 0;
		// long, so the products of painter coordinates in the shoelace sum cannot overflow int.
		long area = 0;
		for (int i = 0; i < count; i++) {
			context.project(vertices[i], p);
			points.addPoint(Math.round(p.x), Math.round(p.y));
			sum += p.z;
		}
		for (int i = 0; i < points.npoints; i++) {
			// Wraps to the first point, so the closing edge is part of the sum.
			int j = (i + 1) % points.npoints;
			area += (long) points.xpoints[i] * points.ypoints[j] - (long) points.xpoints[j] * points.ypoints[i];
		}
		// A side with no corners gets depth 0.
		depth = count > 0 ? sum / count : 0;
		// Screen y grows downwards, so a side turning counter-clockwise towards the viewer has a
		// negative area here.
		visible = area < 0;
		computeNormal();
	}

	private void computeNormal() {
		normal.set(0, 0, 0);
		// With fewer than three corners the normal stays zero, which the lights shade as ambient
		// only.
		if (count < 3)
			return;
		// Corner 0, corner 1 and the last corner. The normal is (b - a) × (c - a), so its
		// direction follows the order the corners are listed in.
		Vector3D a = vertices[0], b = vertices[1], c = vertices[count - 1];
		float ux = b.x - a.x, uy = b.y - a.y, uz = b.z - a.z;
		float vx = c.x - a.x, vy = c.y - a.y, vz = c.z - a.z;
		normal.set(uy * vz - uz * vy, uz * vx - ux * vz, ux * vy - uy * vx);
		// Collinear corners give a zero cross product, and normalize leaves it zero.
		normal.normalize();
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public float getDepth() {
		return depth;
	}

	public int getPaletteIndex() {
		return paletteIndex;
	}

	public void setPaletteIndex(int index) {
		paletteIndex = index;
	}

	/**
	 * Sets out to the mean of the corners in chart space.
	 */
	public void getCenter(Vector3D out) {
		float x = 0, y = 0, z = 0;
		for (int i = 0; i < count; i++) {
			x += vertices[i].x;
			y += vertices[i].y;
			z += vertices[i].z;
		}
		if (count > 0)
			out.set(x / count, y / count, z / count);
		else
			out.set(0, 0, 0);
	}

	/**
	 * The projected corners; closed repeats the first corner at the end.
	 */
	public PointArray getPoints(boolean closed) {
		// One slot more, for the closing point.
		PointArray result = new PointArray(points.npoints + 1);
		for (int i = 0; i < points.npoints; i++)
			result.addPoint(points.xpoints[i], points.ypoints[i]);
		if (closed && points.npoints > 0)
			result.addPoint(points.xpoints[0], points.ypoints[0]);
		return result;
	}

	public HitRect getRect() {
		return points.getBounds();
	}

	public boolean contains(int x, int y) {
		return contains(points.xpoints, points.ypoints, points.npoints, x, y);
	}

	/**
	 * Fills the side with its shaded color and outlines it; hidden sides are skipped.
	 */
	public void paint(PaintContext3D context) {
		Painter painter = context.getPainter();
		// Sides with fewer than three projected corners never paint, such as an open end with
		// vertex count 0.
		if (painter == null || !visible || points.npoints < 3)
			return;
		int color = context.shade(paletteIndex, normal);
		painter.setFillColor(1, color, color);
		painter.fillPolygon(points.xpoints, points.ypoints, points.npoints);
		PointArray outline = getPoints(true);
		painter.drawPolyline(outline.xpoints, outline.ypoints, outline.npoints);
	}

	/**
	 * Even-odd test of a point against a polygon.
	 */
	public static boolean contains(int[] xs, int[] ys, int n, int x, int y) {
		boolean inside = false;
		// j trails i and starts at the last corner, so every edge, including the closing one, is
		// visited once.
		for (int i = 0, j = n - 1; i < n; j = i++) {
			// The half-open test (ys > y) counts a vertex on the scan line once. The two ys differ
			// here, so the division never divides by zero.
			if ((ys[i] > y) != (ys[j] > y)
				&& x < (long) (xs[j] - xs[i]) * (y - ys[i]) / (double) (ys[j] - ys[i]) + xs[i])
				inside = !inside;
		}
		return inside;
	}
}
