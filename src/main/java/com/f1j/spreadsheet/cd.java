package com.f1j.spreadsheet;

import com.quavivan.util.IndexObj;

/**
 * An indexed entry that belongs to an owner object; a copy into another book gets the new owner.
 */
public class cd extends IndexObj
{
	/**
	 * The object this entry belongs to; null when built with the no-argument constructor.
	 */
	public Object owner;

	public cd()
	{
	}

	public cd(Object owner)
	{
		this.owner = owner;
	}
}
