package com.f1j.spreadsheet;

import com.quavivan.paint.Rect;

/**
 * The drop-down button of the active cell: while the view's editor shows a list (editor style
 * other than 0), a button of the cell's height sits at the right edge of the active cell, and a
 * click on it starts editing the cell with its list.
 */
class DropdownTracker extends ViewTool
{
	DropdownTracker(SheetController controller)
	{
		super(controller, (short) 0, false);
	}

	/** The button's rectangle in the active pane; false when the view shows no button. */
	boolean getButtonRect(Rect r)
	{
		View view = getView();
		if (view.getSheetOptions().getEditorStyle() == 0)
			return false;
		if (view.getCellBounds(view.getActiveRow(), view.getActiveCol(), view.getActiveRow(), view.getActiveCol(), r) == 0)
			return false;
		r.left = Math.max(r.left, r.right - r.getHeight());
		return true;
	}

	public boolean isInCellArea()
	{
		Rect r = new Rect();
		return getButtonRect(r) && r.contains(getX(), getY());
	}

	public boolean onMouseDown()
	{
		return true;
	}

	/** The click opens the cell's editor with its list. */
	public boolean commitChanges()
	{
		SheetController sheetController = (SheetController) controller;
		if (!sheetController.isEditing())
			sheetController.startEdit(false, true, false, 0, null);
		return true;
	}
}
