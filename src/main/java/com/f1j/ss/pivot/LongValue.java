/*
 * Holds a whole cache number that equals and hashes like the same double, so 3 matches a
 * DoubleValue of 3.0.
 */
package com.f1j.ss.pivot;

/** A whole number held by the pivot cache. */
public class LongValue extends CacheValue
{
	private long	value;

	public LongValue(long value)
	{
		this.value = value;
	}

	@Override
	public double getNumber()
	{
		return ((double) value);
	}

	@Override
	public boolean equals(Object o)
	{
		return ((o instanceof DoubleValue) || (o instanceof LongValue))
				&& ((CacheValue) o).getNumber() == (double) value;
	}

	@Override
	public int hashCode()
	{
		// Hashes the double form, matching the comparison equals uses.
		return (Double.hashCode((double) value));
	}

	@Override
	public String toString()
	{
		return (String.valueOf(value));
	}
}
