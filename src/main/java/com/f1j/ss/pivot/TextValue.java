package com.f1j.ss.pivot;

/**
 * A text value of a cache field. Texts that differ only in case are one item, as in the source
 * data's lookups.
 */
public class TextValue extends CacheValue
{
	private final String	text;

	public TextValue(String text)
	{
		this.text = text;
	}

	@Override
	public boolean equals(Object o)
	{
		return (o instanceof TextValue) && ((TextValue) o).text.equalsIgnoreCase(text);
	}

	/**
	 * Folds case like equals does, so "Sales" and "SALES" give the same hash.
	 */
	@Override
	public int hashCode()
	{
		return (text.toLowerCase().hashCode());
	}

	@Override
	public String toString()
	{
		return (text);
	}
}
