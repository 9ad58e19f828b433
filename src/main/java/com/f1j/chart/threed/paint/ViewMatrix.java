package com.f1j.chart.threed.paint;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.Offset;

import java.util.Vector;

/**
 * The 3-D view: elevation and rotation of the chart, perspective, and the mapping of the chart box
 * onto a window of the painter. The view transform is built on a matrix stack (pushMatrix, then
 * loadIdentity, translate, scale, rotate); popMatrix makes what was built the view and restores
 * the previous working matrix. finish fits the projected box into the window set by setWindow.
 */
public class ViewMatrix {
	/**
	 * Row-major 4×4; the translation sits in elements 3, 7 and 11.
	 */
	private float[] matrix = identity();
	private float[] view = identity();
	private final Vector stack = new Vector();

	private int elevation;
	private int rotation;
	private int perspective;
	private boolean rightAngle;
	private boolean enabled;

	private final HitRect window = new HitRect();
	private final Vector3D boxFront = new Vector3D();
	private final Vector3D boxBack = new Vector3D(1, 1, 1);
	private float windowScale = 1;
	private float offsetX;
	private float offsetY;
	private float maxY;
	private final Vector3D[] corners = new Vector3D[8];
	private int count;

	public ViewMatrix() {
		for (int i = 0; i < corners.length; i++)
			corners[i] = new Vector3D();
	}

	private static float[] identity() {
		float[] m = new float[16];
		m[0] = m[5] = m[10] = m[15] = 1;
		return m;
	}

	/**
	 * Sets the view angles in degrees, the perspective (0 to 100), right-angle axes (no
	 * perspective, rotation only) and whether the chart is drawn in 3-D at all.
	 */
	public void setView(int elevation, int rotation, int perspective, boolean rightAngle, boolean enabled) {
		this.elevation = elevation;
		this.rotation = rotation;
		this.perspective = perspective;
		this.rightAngle = rightAngle;
		this.enabled = enabled;
	}

	public void loadIdentity() {
		matrix = identity();
	}

	public void pushMatrix() {
		// Saves a copy, so building further does not change the saved matrix.
		stack.addElement(matrix.clone());
	}

	public void popMatrix() {
		// What was built becomes the view before the saved matrix returns. Popping an empty stack
		// starts over from identity.
		view = matrix;
		matrix = stack.isEmpty() ? identity() : (float[]) stack.remove(stack.size() - 1);
	}

	private void multiply(float[] t) {
		float[] r = new float[16];
		for (int row = 0; row < 4; row++)
			for (int col = 0; col < 4; col++) {
				float s = 0;
				for (int k = 0; k < 4; k++)
					s += matrix[row * 4 + k] * t[k * 4 + col];
				r[row * 4 + col] = s;
			}
		matrix = r;
	}

	public void translate(float x, float y, float z) {
		float[] t = identity();
		t[3] = x;
		t[7] = y;
		t[11] = z;
		multiply(t);
	}

	/**
	 * Scales uniformly so that the longest edge of the box from front to back becomes zoom units.
	 */
	public void scale(Vector3D front, Vector3D back, float zoom) {
		float extent = Math.max(Math.abs(back.x - front.x), Math.max(Math.abs(back.y - front.y), Math.abs(back.z - front.z)));
		// A box of zero size takes zoom itself as the scale instead of dividing by zero. Example:
		// a box 200 long along x with zoom 2 gives 0.01.
		float s = extent > 0 ? zoom / extent : zoom;
		float[] t = identity();
		t[0] = t[5] = t[10] = s;
		multiply(t);
	}

	/**
	 * Turns by the rotation about the vertical axis, then tilts by the elevation about the
	 * horizontal axis. Without perspective (right-angle axes, where the chart may scale itself to
	 * its plot) the axes stay at right angles: only the depth axis turns.
	 */
	public void rotate() {
		double a = Math.toRadians(elevation);
		float c = (float) Math.cos(a);
		float s = (float) Math.sin(a);
		// Perspective 0 also takes the right-angle path.
		if (perspective == 0 || rightAngle) {
			// Right-angle axes: x stays across (reversed when seen from behind) and y up; the angles
			// turn the depth axis alone (its view depth is the turned box's).
			float cb = (float) Math.cos(Math.toRadians(rotation));
			float sb = (float) Math.sin(Math.toRadians(rotation));
			float[] o = identity();
			// Only the sign of the x scale follows the rotation: a cosine below 0 means the box is
			// seen from behind, and x flips.
			o[0] = cb < 0 ? -1 : 1;
			o[2] = sb;
			o[6] = -s * cb;
			o[8] = -c * sb;
			o[9] = s;
			o[10] = c * cb;
			multiply(o);
			return;
		}
		// The tilt is multiplied in first, so on points the rotation acts first and the tilt
		// after.
		float[] rx = identity();
		rx[5] = c;
		rx[6] = -s;
		rx[9] = s;
		rx[10] = c;
		multiply(rx);
		double b = Math.toRadians(rotation);
		c = (float) Math.cos(b);
		s = (float) Math.sin(b);
		float[] ry = identity();
		ry[0] = c;
		ry[2] = s;
		ry[8] = -s;
		ry[10] = c;
		multiply(ry);
	}

	/**
	 * Applies the view transform and the perspective to (x, y, z); out.z is the view z, growing
	 * towards the viewer.
	 */
	void transform(float x, float y, float z, Vector3D out) {
		float[] m = view;
		float tx = m[0] * x + m[1] * y + m[2] * z + m[3];
		float ty = m[4] * x + m[5] * y + m[6] * z + m[7];
		float tz = m[8] * x + m[9] * y + m[10] * z + m[11];
		if (perspective > 0 && !rightAngle) {
			// The eye sits at a distance that shrinks as the perspective grows.
			float eye = 20000F / perspective;
			// The divisor is held at 1 or more, so points at or behind the eye never divide by
			// zero or flip. Example: eye 200 and tz 100 give f = 2, so nearer points grow.
			float f = eye / Math.max(eye - tz, 1.0F);
			tx *= f;
			ty *= f;
		}
		out.set(tx, ty, tz);
	}

	public void setWindow(HitRect target, Vector3D front, Vector3D back) {
		window.copyFrom(target);
		boxFront.copyFrom(front);
		boxBack.copyFrom(back);
	}

	/**
	 * Fits the projected corners of the box into the window, centred, and keeps the projected
	 * corners.
	 */
	public void finish() {
		float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE;
		// -MAX_VALUE, since MIN_VALUE is the smallest positive float.
		float maxX = -Float.MAX_VALUE, maxYv = -Float.MAX_VALUE;
		Vector3D p = new Vector3D();
		for (int i = 0; i < 8; i++) {
			// Bit 0 of i picks the x end, bit 1 the y end and bit 2 the z end, so the eight values
			// of i give the eight corners.
			transform((i & 1) == 0 ? boxFront.x : boxBack.x, (i & 2) == 0 ? boxFront.y : boxBack.y,
				(i & 4) == 0 ? boxFront.z : boxBack.z, p);
			minX = Math.min(minX, p.x);
			maxX = Math.max(maxX, p.x);
			minY = Math.min(minY, p.y);
			maxYv = Math.max(maxYv, p.y);
		}
		float w = maxX - minX;
		float h = maxYv - minY;
		// An axis with no extent keeps scale 1.
		float sx = w > 0 ? window.width / w : 1;
		float sy = h > 0 ? window.height / h : 1;
		// The smaller scale fits both ways and keeps the aspect ratio, e.g. a 400×300 window and a
		// 200×100 box give min(2, 3) = 2.
		windowScale = Math.min(sx, sy);
		// Centres across the window; the minX term moves the box's left edge to the start of the
		// centred span.
		offsetX = window.x + (window.width - w * windowScale) / 2 - minX * windowScale;
		// No minY term: project flips y about maxY, which puts the box top at offsetY.
		offsetY = window.y + (window.height - h * windowScale) / 2;
		maxY = maxYv;
		// Done after the scale and offsets are set, so the corners land in painter coordinates.
		for (int i = 0; i < 8; i++)
			project((i & 1) == 0 ? boxFront.x : boxBack.x, (i & 2) == 0 ? boxFront.y : boxBack.y,
				(i & 4) == 0 ? boxFront.z : boxBack.z, corners[i]);
		count = 8;
	}

	/**
	 * Projects (x, y, z) onto the painter: out.x and out.y are painter coordinates (y down),
	 * out.z the depth, smaller nearer the viewer.
	 */
	public Vector3D project(float x, float y, float z, Vector3D out) {
		transform(x, y, z, out);
		// y is flipped so painter y grows downwards; z is negated so depth grows away from the
		// viewer.
		out.set(offsetX + out.x * windowScale, offsetY + (maxY - out.y) * windowScale, -out.z);
		return out;
	}

	public float depthOf(float x, float y, float z) {
		float[] m = view;
		return -(m[8] * x + m[9] * y + m[10] * z + m[11]);
	}

	/**
	 * Sets the offset to the painter position of the point.
	 */
	public void applyOffset(Vector3D point, Offset offset) {
		Vector3D p = project(point.x, point.y, point.z, new Vector3D());
		offset.set(Math.round(p.x), Math.round(p.y));
	}

	/**
	 * Number of projected box corners (8 once finish ran).
	 */
	public int getCount() {
		return count;
	}

	public Vector3D getCorner(int index) {
		return corners[index];
	}

	/**
	 * Which sides of the box face the viewer. For the primary sides: the rotation's octant plus
	 * one (1 to 8); types above 4 see the box from the rear x side, types 3 to 6 from the rear z
	 * side. For the secondary side: 1 when the chart is seen from above, 2 from below.
	 */
	public short getSideType(boolean primary) {
		if (!primary)
			return (short) (elevation >= 0 ? 1 : 2);
		// Brought into 0 to 359 first, so -45 counts as 315 and gives type 8.
		int r = ((rotation % 360) + 360) % 360;
		return (short) (r / 45 + 1);
	}

	/**
	 * True when the chart is drawn without depth.
	 */
	public boolean isFlat() {
		return !enabled;
	}

	/**
	 * The rotation in degrees from -180 to 180; its sign tells which side of the box the viewer
	 * looks at.
	 */
	public int getRotation() {
		// E.g. 270 becomes -90; exactly 180 stays 180.
		int r = ((rotation % 360) + 360) % 360;
		return r > 180 ? r - 360 : r;
	}

	public int getElevation() {
		return elevation;
	}

	public boolean isRightAngle() {
		return rightAngle;
	}
}
