package com.f1j.data.handler;

import com.quavivan.util.Group;

/**
 * Text whose fields start at fixed character positions.
 */
public class PositionalText extends Text
{
	private int[] dataPositions = new int[0];

	public PositionalText(Group group)
	{
		super(group);
	}

	public short getType()
	{
		return 4;
	}

	/**
	 * The character position each field starts at, in order.
	 */
	public void setDataPositions(int[] positions)
	{
		dataPositions = positions;
	}

	public int[] getDataPositions()
	{
		return dataPositions;
	}
}
