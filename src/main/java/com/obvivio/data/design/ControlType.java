package com.obvivio.data.design;

import java.util.Hashtable;

/**
 * An "enumerated" class that represents the control type of an input
 * parameter.
 * 
 */
public final class ControlType
{
	/**
	 * Lookup table.
	 */
	private static final Hashtable lookup = new Hashtable();

	// Enumerated types.
	public static final ControlType CONTROL_RADIO_BUTTON = 
		new ControlType("ControlRadioButton");
	public static final ControlType CONTROL_LIST = 
		new ControlType("ControlList");
	public static final ControlType CONTROL_LIST_ALLOW_NEW = 
		new ControlType("ControlListAllowNew");
	public static final ControlType CONTROL_CHECK_BOX = 
		new ControlType("ControlCheckBox");
	public static final ControlType CONTROL_TEXT_BOX = 
		new ControlType("ControlTextBox");

	// String representation of the type. 
	private final String value;
	
	/**
	 * Constructor.
	 * 
	 * @param value
	 *            The string value that designates the control type.
	 */
	private ControlType(String value)
	{
		this.value = value;
		// Keys are lower case so fromValue ignores case; the lookup table is declared first so it
		// exists when the constants register.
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
	 * Finds the control type associated with the string provided, ignoring case.
	 * 
	 * @param value
	 *            The String used to lookup a control type.
	 *            
	 * @return - <code>A control type</code>.
	 */
	public static ControlType fromValue(String value)
	{
		// Returns null for an unknown value and throws on a null argument.
		return (ControlType)lookup.get(value.toLowerCase());
	}
}
