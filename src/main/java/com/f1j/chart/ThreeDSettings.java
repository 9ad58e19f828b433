package com.f1j.chart;

/**
 * The 3-D view of a chart as it is stored and written: rotation and elevation in degrees, the
 * perspective switch and its distance, height, depth and gap ratios in percent, clustering of
 * the series and automatic scaling. The defaults are those a new 3-D chart gets.
 */
public class ThreeDSettings {
	/**
	 * Rotation and elevation are in degrees; distance and the ratios are in percent.
	 */
	public static final int DEFAULT_ROTATION = 20;
	public static final int DEFAULT_ELEVATION = 15;
	public static final int DEFAULT_DISTANCE = 30;
	public static final int DEFAULT_RATIO = 100;

	public int rotation = DEFAULT_ROTATION;
	public int elevation = DEFAULT_ELEVATION;
	public int distance = DEFAULT_DISTANCE;
	public int heightRatio = DEFAULT_RATIO;
	public int depthRatio = DEFAULT_RATIO;
	public int zGapRatio = DEFAULT_RATIO;
	public boolean perspective;
	public boolean clustered;
	public boolean autoScaling = true;

	/**
	 * Gives the values a new instance starts with, so it must stay in step with the field
	 * initializers.
	 */
	public void reset() {
		rotation = DEFAULT_ROTATION;
		elevation = DEFAULT_ELEVATION;
		distance = DEFAULT_DISTANCE;
		heightRatio = DEFAULT_RATIO;
		depthRatio = DEFAULT_RATIO;
		zGapRatio = DEFAULT_RATIO;
		perspective = false;
		clustered = false;
		autoScaling = true;
	}

	/**
	 * Copies every field; a field added to the class must be added here and in reset.
	 */
	public void copyFrom(ThreeDSettings other) {
		rotation = other.rotation;
		elevation = other.elevation;
		distance = other.distance;
		heightRatio = other.heightRatio;
		depthRatio = other.depthRatio;
		zGapRatio = other.zGapRatio;
		perspective = other.perspective;
		clustered = other.clustered;
		autoScaling = other.autoScaling;
	}
}
