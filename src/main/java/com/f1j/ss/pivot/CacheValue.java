package com.f1j.ss.pivot;

/**
 * One value held by the pivot cache: a number, a blank, an error or a string. Subclasses say which.
 */
public abstract class CacheValue
{
	/** Returns the value as a number; values that are not numbers give 0. */
	public double getNumber()
	{
		// Subclasses holding numbers override this; BlankValue does not, so a blank gives 0.
		return (0d);
	}

	/** Returns true when a calculated expression can refer to this value as an item. */
	public boolean isResolvable()
	{
		return (true);
	}
}
