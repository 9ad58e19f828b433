package com.f1j.spreadsheet;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Group;

/**
 * A copy context that can hand copied parts to a new owner.
 */
public class CopyContext extends CopyInfo
{
	private Object newOwner;

	public CopyContext(Group group)
	{
		super(group);
	}

	public boolean hasNewOwner()
	{
		// A null owner means there is no new owner and the copied parts keep their own.
		return newOwner != null;
	}

	public Object getNewOwner()
	{
		return newOwner;
	}

	public void setNewOwner(Object owner)
	{
		newOwner = owner;
	}
}
