package com.f1j.data;

/**
 * Holds the element class of the index trees of the data package, loaded once by name.
 */
final class IndexOwnerHolder
{
	static Class elementClass;

	private IndexOwnerHolder()
	{
	}

	static Class class$(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// A missing class becomes an unchecked Error, keeping the message, so callers need no
			// catch.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
