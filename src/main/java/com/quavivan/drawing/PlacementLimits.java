package com.quavivan.drawing;

/**
 * The ranges a shape's placement may take: sizes in points up to the largest the drawing records
 * hold (2^31 units at 12700 to the point), rotation in degrees within ten turns either way, and
 * scale in percent from 1 to 10000.
 */
public final class PlacementLimits {
	/**
	 * 2^31 / 12700 = 169093.19, rounded down so the largest size still fits the records.
	 */
	static final double MAX_POINTS = 169093.0;

	private PlacementLimits() {
	}

	public static boolean isValidHeight(double points) {
		// Zero is allowed, and the bounds are inclusive.
		return points >= 0.0 && points <= MAX_POINTS;
	}

	public static boolean isValidWidth(double points) {
		return points >= 0.0 && points <= MAX_POINTS;
	}

	public static boolean isValidRotation(int degrees) {
		// Inclusive: ten full turns of 360 degrees in either direction.
		return degrees >= -3600 && degrees <= 3600;
	}

	public static boolean isValidScaleHeight(int percent) {
		// The scale may not be 0; 1 percent is the smallest.
		return percent >= 1 && percent <= 10000;
	}

	public static boolean isValidScaleWidth(int percent) {
		return percent >= 1 && percent <= 10000;
	}
}
