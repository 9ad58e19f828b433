package com.obvivio.data.design;

import java.util.Hashtable;

/**
 * An "enumerated" class that represents the axis type for a column.
 * 
 */
public final class AxisType
{
	/**
	 * Lookup table.
	 */
	private static final Hashtable lookup = new Hashtable();

	// Enumerated types.
	public static final AxisType DIMENSION_MEMBER = 
		new AxisType("DimensionMember");
	public static final AxisType DIMENSION_ATTRIBUTE = 
		new AxisType("DimensionAttribute");
	public static final AxisType MEASURE = 
		new AxisType("Measure");

	// String representation of the type. 
	private final String value;
	
	/**
	 * Constructor.
	 * 
	 * @param value
	 *            The string value that designates the axis type.
	 */
	private AxisType(String value)
	{
		this.value = value;
		// Keys are lower case so lookup ignores case; the lookup field is declared above the
		// constants so it exists when they register.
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
	 * Finds the axis type associated with the string provided, ignoring case.
	 * 
	 * @param value
	 *            The String used to lookup an axis type.
	 *            
	 * @return - <code>An axis type</code>.
	 */
	public static AxisType fromValue(String value)
	{
		// Returns null for an unknown value and throws on a null argument.
		return (AxisType)lookup.get(value.toLowerCase());
	}
}
