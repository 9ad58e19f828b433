package com.f1j.spreadsheet;

/**
 * A link of the list of formula cells a paint pass saw: the value shown and the formula, so that
 * the next pass can tell which results changed.
 */
public class ValueNode
{
	public final CellPaintInfo value = new CellPaintInfo();
	public CellPoint2 formula;
	public ValueNode next;
}
