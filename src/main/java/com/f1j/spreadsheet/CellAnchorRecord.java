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

	protected void copyFrom(Copyable source, CopyInfo info)
	{
		super.copyFrom(source, info);
		if (source instanceof CellAnchorRecord)
		{
			freeFloating = ((CellAnchorRecord) source).freeFloating;
			movable = ((CellAnchorRecord) source).movable;
		}
	}
}
