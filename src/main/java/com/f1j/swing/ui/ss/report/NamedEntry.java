/*
 * Holds a fixed name and value pair; both match methods compare with equals and count two nulls as
 * equal.
 */
package com.f1j.swing.ui.ss.report;

/**
 * A name (key) and its value, kept in a NamedEntryList.
 */
class NamedEntry
{
	private final String name;
	private final String value;

	NamedEntry(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	String getName()
	{
		return name;
	}

	String getValue()
	{
		return value;
	}

	boolean matchesName(String name)
	{
		// A null name matches only a null argument.
		return this.name == null ? name == null : this.name.equals(name);
	}

	boolean matchesValue(String value)
	{
		return this.value == null ? value == null : this.value.equals(value);
	}
}
