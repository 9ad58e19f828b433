package com.f1j.spreadsheet;

/**
 * The anchor the view makes for a shape drawn or moved with the mouse: the cells under its
 * corners and the offsets inside them (CellGeometry.pointsToAnchor fills it).
 */
public class CellShapeAnchor extends DrawingAnchor2
{
	/**
	 * Starts blank; CellGeometry.pointsToAnchor sets its cells and offsets.
	 */
	public CellShapeAnchor()
	{
	}
}
