package com.f1j.chart.threed.paint;

/**
 * Up to four directional lights plus ambient light. A face's brightness is the ambient part plus,
 * for each light, its intensity times the cosine between the face normal and the light
 * direction (faces turned away get nothing), capped at 1.
 */
public class LightSettings {
	public static final int COUNT = 4;

	/**
	 * Slots with intensity 0 are skipped by brightness, so unused lights add nothing.
	 */
	private final Vector3D[] directions = new Vector3D[COUNT];
	private final float[] intensities = new float[COUNT];
	private float ambient;

	public LightSettings() {
		for (int i = 0; i < COUNT; i++)
			directions[i] = new Vector3D();
	}

	/**
	 * One light from the front and above, with a dim ambient light.
	 */
	public void setDefaults() {
		for (int i = 0; i < COUNT; i++)
			intensities[i] = 0;
		// Example: a face pointing up, normal (0, 1, 0), gets 0.4 + 0.6 × 0.447 ≈ 0.67; a front
		// face (0, 0, 1) gets about 0.94.
		ambient = 0.4F;
		set(0, 0.0F, 0.5F, 1.0F, 0.6F);
	}

	/**
	 * Sets light index to shine from direction (x, y, z) with the given intensity.
	 */
	public void set(int index, float x, float y, float z, float intensity) {
		// index runs from 0 to COUNT - 1. A zero direction stays zero after normalize and then
		// adds no light.
		directions[index].set(x, y, z);
		directions[index].normalize();
		intensities[index] = intensity;
	}

	public void setAmbient(float ambient) {
		this.ambient = ambient;
	}

	/**
	 * Brightness from 0 to 1 of a face with the given unit normal.
	 */
	public float brightness(Vector3D normal) {
		float b = ambient;
		for (int i = 0; i < COUNT; i++) {
			if (intensities[i] != 0) {
				float c = normal.dot(directions[i]);
				if (c > 0)
					b += intensities[i] * c;
			}
		}
		return Math.min(1.0F, b);
	}
}
