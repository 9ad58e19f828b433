/*
 * Indexed entry that only records an owner object, given at construction or assigned later.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.IndexObj;

/**
 * An indexed entry that belongs to an owner object; a copy into another book gets the new owner.
 */
public class OwnedEntry extends IndexObj
{
	public Object owner;

	public OwnedEntry()
	{
	}

	public OwnedEntry(Object owner)
	{
		this.owner = owner;
	}
}
