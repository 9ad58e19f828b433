package com.f1j.ss.pivot;

/** An empty cell held by the pivot cache. One shared instance serves every blank. */
public class BlankValue extends CacheValue
{
	public static final BlankValue	BLANK	= new BlankValue();

	@Override
	public boolean isResolvable()
	{
		// A blank cannot be named as an item by a calculated expression.
		return (false);
	}

	@Override
	public boolean equals(Object o)
	{
		// Every blank equals every other, so a cache field keeps at most one blank item.
		return (o instanceof BlankValue);
	}

	@Override
	public int hashCode()
	{
		return (0);
	}

	@Override
	public String toString()
	{
		return ("");
	}
}
