package com.f1j.spreadsheet;

/**
 * The fill of cells: the paint fill and the drop-down button a pivot range shows in its cells.
 */
public interface FillFormat extends com.quavivan.paint.FillFormat
{
	/**
	 * An anonymous instance, so this property is told apart by identity.
	 */
	Property pivotRangeButton = new Property()
	{
	};
}
