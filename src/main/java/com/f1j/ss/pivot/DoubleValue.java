/*
 * Wraps a double for the pivot cache; it counts as equal to any DoubleValue or LongValue with the
 * same number, and it hashes and prints the double.
 */
package com.f1j.ss.pivot;

/** A floating-point number held by the pivot cache. */
public class DoubleValue extends CacheValue
{
	private double	value;

	public DoubleValue(double value)
	{
		this.value = value;
	}

	@Override
	public double getNumber()
	{
		return (value);
	}

	@Override
	public boolean equals(Object o)
	{
		// The comparison goes through getNumber(), so a LongValue of 3 equals a DoubleValue of
		// 3.0.
		return (o instanceof CacheValue) && ((o instanceof DoubleValue) || (o instanceof LongValue))
				&& ((CacheValue) o).getNumber() == value;
	}

	@Override
	public int hashCode()
	{
		return (Double.hashCode(value));
	}

	@Override
	public String toString()
	{
		return (String.valueOf(value));
	}
}
