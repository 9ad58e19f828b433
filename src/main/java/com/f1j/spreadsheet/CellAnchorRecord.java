package com.f1j.spreadsheet;

import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;

/**
 * The cell anchor a shape keeps on its sheet, with its placement: movable alone means the shape
 * moves with its cells, movable and freeFloating that it neither moves nor sizes, neither that it
 * moves and sizes with them.
 */
public class CellAnchorRecord extends CellAnchor
{
	public boolean freeFloating;
	public boolean movable;

	public CellAnchorRecord()
	{
	}

	/** Takes the placement of a public anchor (ShapeAnchor.eMove ...); null keeps it. */
	public void setPlacementFrom(PlacementStyle style)
	{
		// movable and freeFloating are set as a pair; a style other than these three changes
		// neither.
		if (style == ShapeAnchor.eMoveAndSize)
		{
			movable = false;
			freeFloating = false;
		}
		else if (style == ShapeAnchor.eMove)
		{
			movable = true;
			freeFloating = false;
		}
		else if (style == ShapeAnchor.eFreeFloating)
		{
			movable = true;
			freeFloating = true;
		}
	}

	protected void copyFrom(Copyable source, CopyInfo info)
	{
		super.copyFrom(source, info);
		// Only a CellAnchorRecord source carries placement; from a plain CellAnchor both flags
		// keep their values.
		if (source instanceof CellAnchorRecord)
		{
			freeFloating = ((CellAnchorRecord) source).freeFloating;
			movable = ((CellAnchorRecord) source).movable;
		}
	}
}
