package com.f1j.math;

import com.quavivan.paint.Offset;

/**
 * Points given by a radius and an angle in degrees, and the angle and distance between points.
 */
public class PolarMath
{
	protected PolarMath()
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
		// atan2 gives -180 to 180 degrees, so negative angles are moved up; -90 becomes 270.
		return a < 0 ? a + 360.0D : a;
	}

	/**
	 * The ends of a tick of the given length centred on (x, y), across the direction at the
	 * angle in degrees: start receives one end, end the other.
	 */
	public static void tickEnds(int x, int y, int length, double angleDegrees, Offset start, Offset end)
	{
		double half = length / 2.0D;
		// The tick runs across the given direction, hence the extra 90 degrees.
		int dx = (int) Math.round(polarX(half, angleDegrees + 90.0D));
		int dy = (int) Math.round(polarY(half, angleDegrees + 90.0D));
		// dx and dy are rounded once and used for both ends. The ends therefore sit exactly
		// symmetric about (x, y), though rounding may change the length a little.
		start.set(x - dx, y - dy);
		end.set(x + dx, y + dy);
	}

	public static double distance(int x, int y, int x0, int y0)
	{
		return MathUtil.hypot(x - x0, y - y0);
	}
}
