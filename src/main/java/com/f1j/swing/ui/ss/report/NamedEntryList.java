package com.f1j.swing.ui.ss.report;

import java.util.ArrayList;

// This class is just an "ArrayList" that has some convenience functions
// for accessing the array as a collection of NamedEntrys.
class NamedEntryList extends ArrayList
{
	// Returns the entry at the specified index.
	protected NamedEntry getEntry(int index)
	{
		return (NamedEntry)get(index);
	}

	// Returns the "key" at the specified index.
	protected String getName(int index)
	{
		return getEntry(index).getName();
	}

	// Returns the "key" corresponding to the specified "value".
	protected String lookupName(String value)
	{
		NamedEntry entry = findEntryByValue(value);
		return entry == null ? null : entry.getName();
	}

	// Accesses the entire list of names as an array.
	protected String[] getNames()
	{
		String[] list = new String[size()];
		for (int i = 0; i < list.length; i++)
			list[i] = getName(i);
		return list;
	}

	// Returns the "value" at the specified position.
	protected String getValue(int index)
	{
		return getEntry(index).getValue();
	}

	// Returns the "value" corresponding to the specified "key".
	protected String lookupValue(String key)
	{
		NamedEntry entry = findEntryByName(key);
		return entry == null ? null : entry.getValue();
	}

	// Replaces each entry in the array with its value.
	// If the entry does not exist, it is changed to null.
	protected String[] lookupValues(String[] array)
	{
		for (int i = 0; i < array.length; i++)
			array[i] = lookupValue(array[i]);
		return array;
	}

	// Locate a NamedEntry, given a name.
	protected NamedEntry findEntryByName(String name)
	{
		// Searching from the end means that with duplicates, the most recently added entry wins.
		for (int i = size() - 1; i >= 0; i--)  // search from the end first
		{
			NamedEntry oneEntry = getEntry(i);
			if (oneEntry.matchesName(name))
				return oneEntry;
		}
		return null;
	}

	// Locate a NamedEntry, given a value.
	protected NamedEntry findEntryByValue(String value)
	{
		for (int i = size() - 1; i >= 0; i--)  // search from the end first
		{
			NamedEntry oneEntry = getEntry(i);
			if (oneEntry.matchesValue(value))
				return oneEntry;
		}
		return null;
	}

	// Removes a matching name if it exists.
	protected void removeByName(String name)
	{
		NamedEntry item = findEntryByName(name);
		if (item != null)
			remove(item);
	}

	// Removes a matching value if it exists.
	protected void removeByValue(String value)
	{
		NamedEntry item = findEntryByValue(value);
		if (item != null)
			remove(item);
	}

	// Do we have an entry whose value matches the one specified?
	protected boolean containsValue(String value)
	{
		return findEntryByValue(value) != null;
	}

	// Do we have an entry whose key matches the one specified?
	protected boolean containsName(String name)
	{
		return findEntryByName(name) != null;
	}

	// Retain only the items that exist in the given list.
	void retainMatching(NamedEntryList list)
	{
		if (list != null)
			for (int i = size() - 1; i >= 0; i--)  // search from the end first
			{
				String name = getName(i);
				String value = getValue(i);
				// Searching backwards keeps the indices valid while entries are removed. An entry
				// is kept if either its name or its value appears in the list.
				if (!list.containsName(name) && !list.containsValue(value))
					remove(i);
			}
		else
			clear();
	}
}
