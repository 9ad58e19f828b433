package com.f1j.math;

/**
 * Points given by a radius and an angle in degrees, and the angle and distance between points.
 */
public final class PolarMath
{
	private PolarMath()
	{
	}

	/** The x offset of the point at the radius and angle. */
	public static double polarX(double radius, double angleDegrees)
	{
		return radius * MathUtil.cosDeg(angleDegrees);
	}

	/** The y offset of the point at the radius and angle. */
	public static double polarY(double radius, double angleDegrees)
	{
		return radius * MathUtil.sinDeg(angleDegrees);
	}

	/**
	 * The angle in degrees, 0 to 360, of the point (x, y) seen from (x0, y0).
	 */
	public static double angle(int x, int y, int x0, int y0)
	{
		double a = Math.toDegrees(Math.atan2(y - y0, x - x0));
		return a < 0 ? a + 360.0D : a;
	}

	public static double distance(int x, int y, int x0, int y0)
	{
		return MathUtil.hypot(x - x0, y - y0);
	}
}
