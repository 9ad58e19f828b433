package com.f1j.chart.threed.paint;

/**
 * The box the chart occupies in 3-D space: translate sets its front corner, scale its half size,
 * so translate(-s) followed by scale(s) centres a box of size 2s on the origin.
 */
public class Transform3D {
	private final Vector3D front = new Vector3D();
	private final Vector3D back = new Vector3D(1, 1, 1);

	/**
	 * Keeps the box size: front moves to (x, y, z) and back moves with it.
	 */
	public void translate(float x, float y, float z) {
		float dx = back.x - front.x;
		float dy = back.y - front.y;
		float dz = back.z - front.z;
		front.set(x, y, z);
		back.set(x + dx, y + dy, z + dz);
	}

	public void scale(float x, float y, float z) {
		// Back is front plus twice the half size, e.g. front 0 and scale 5 put back at 10.
		back.set(front.x + 2 * x, front.y + 2 * y, front.z + 2 * z);
	}

	public Vector3D getFront() {
		return front;
	}

	public Vector3D getBack() {
		return back;
	}
}
