package com.obvivio.data.design;

import java.util.Hashtable;

/**
 * An "enumerated" class that represents a horizontal alignment.
 * 
 */
public final class HorizontalAlignment
{
	/**
	 * Lookup table.
	 */
	private static final Hashtable lookup = new Hashtable();

	// Enumerated types.
	public static final HorizontalAlignment AUTOMATIC = 
		new HorizontalAlignment("Automatic");
	public static final HorizontalAlignment LEFT = 
		new HorizontalAlignment("Left");
	public static final HorizontalAlignment CENTER = 
		new HorizontalAlignment("Center");
	public static final HorizontalAlignment RIGHT = 
		new HorizontalAlignment("Right");

	// String representation of the type. 
	private final String value;
	
	/**
	 * Constructor.
	 * 
	 * @param value
	 *            The string value that designates the alignment.
	 */
	private HorizontalAlignment(String value)
	{
		this.value = value;
		// Keys are lower case so lookup ignores case; the table must be created before the
		// constants, which static initialisation order ensures here.
		lookup.put(this.value.toLowerCase(), this);
	}

	/**
	 * Returns the String representation of the type.
	 * 
	 * @return The string value.
	 */
	public String getValue()
	{
		return value;
	}

	/**
	 * Finds the alignment associated with the string provided, ignoring case.
	 * 
	 * @param value
	 *            The String used to lookup an alignment.
	 *            
	 * @return - <code>A Horizontal alignment</code>.
	 */
	public static HorizontalAlignment fromValue(String value)
	{
		// Returns null for an unknown value and throws on a null argument.
		return (HorizontalAlignment)lookup.get(value.toLowerCase());
	}
}
