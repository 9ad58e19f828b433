package com.f1j.ss.pivot;

/** One distinct item of a cache field: its value and whether it is a calculated item. */
public class CacheItem
{
	private CacheValue	value;
	/**
	 * False until markCalculated sets it; the constructor never does.
	 */
	private boolean		calculated;

	public CacheItem(CacheValue value)
	{
		this.value = value;
	}

	public CacheValue getValue()
	{
		return (value);
	}

	public boolean isCalculatedItem()
	{
		return (calculated);
	}

	public void markCalculated(boolean calculated)
	{
		this.calculated = calculated;
	}
}
