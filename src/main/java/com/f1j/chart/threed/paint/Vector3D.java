package com.f1j.chart.threed.paint;

/**
 * A point or direction in the 3-D chart space, or a projected point (x, y on the painter, z the
 * depth).
 */
public class Vector3D {
	public float x;
	public float y;
	public float z;

	public Vector3D() {
	}

	public Vector3D(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public void copyFrom(Vector3D v) {
		x = v.x;
		y = v.y;
		z = v.z;
	}

	public float dot(Vector3D v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public float length() {
		return (float) Math.sqrt(dot(this));
	}

	/**
	 * Scales to length 1; a zero vector stays zero.
	 */
	public void normalize() {
		float len = length();
		if (len > 0) {
			x /= len;
			y /= len;
			z /= len;
		}
	}
}
