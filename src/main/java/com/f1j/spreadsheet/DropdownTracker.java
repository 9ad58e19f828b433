package com.f1j.spreadsheet;

import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;

/**
 * The drop-down button of the active cell: when the cell's format sets the drop-down flags, a
 * button of the cell's height sits at the right edge of the active cell, and a click on it starts
 * editing the cell, whose in-cell editor the controller's startEdit opens in the format's
 * drop-down mode.
 */
class DropdownTracker extends ViewTool
{
	DropdownTracker(SheetController controller)
	{
		super(controller, (short) 0, false);
	}

	/** The button's rectangle in the active pane; false when the active cell shows no button. */
	boolean getButtonRect(Rect r)
	{
		View view = getView();
		SheetImpl sheet = view.getCurrentSheet();
		CellRecord record = sheet.getCell(view.getActiveRow(), view.getActiveCol());
		// An active cell with no record takes its format from getRangeAt.
		CellFormatState format = record != null ? record.getFormat() : sheet.getRangeAt(view.getActiveRow(), view.getActiveCol(), 1);
		if (format == null || format.dropdownFlags == 0)
			return false;
		// A result of 0 means the pane shows nothing of the active cell, so no button is drawn.
		if (view.getCellBounds(view.getActiveRow(), view.getActiveCol(), view.getActiveRow(), view.getActiveCol(), r) == 0)
			return false;
		// The button is as wide as the cell is high, and never wider than the cell: a cell 80 wide
		// and 20 high gets a 20 by 20 button at its right edge.
		r.left = Math.max(r.left, r.right - r.getHeight());
		return true;
	}

	/** Paints the button, raised with a down arrow, over the cells the painter drew. */
	void paint(Painter painter)
	{
		Rect r = new Rect();
		if (getButtonRect(r))
		{
			painter.drawBorder3D(r.left, r.top, r.getWidth(), r.getHeight(), false);
			// Three centered rows, 5, 3 and 1 wide, each one row lower, which draws a downward
			// arrow.
			int x = (r.left + r.right) / 2;
			int y = (r.top + r.bottom) / 2 - 1;
			for (int i = 0; i < 3; i++)
				painter.fillRect(x - 2 + i, y + i, 5 - 2 * i, 1, 3);
		}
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

	/** The click opens the cell's editor. */
	public boolean commitChanges()
	{
		SheetController sheetController = (SheetController) controller;
		// When the cell is already being edited, the click changes nothing.
		if (!sheetController.isEditing())
			sheetController.startEdit(false, true, false, 0, null);
		return true;
	}
}
