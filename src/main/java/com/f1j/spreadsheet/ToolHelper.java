package com.f1j.spreadsheet;

/**
 * What a handle tool needs of the sheet it works on: its controller, view, selection and the
 * cell under the mouse.
 */
public class ToolHelper
{
	private final ViewToolBase tool;
	private final SheetController controller;

	public ToolHelper(ViewToolBase tool, SheetController controller)
	{
		this.tool = tool;
		this.controller = controller;
	}

	public ViewToolBase getTool()
	{
		return tool;
	}

	public SheetController getController()
	{
		return controller;
	}

	public RangeSelection2 getSelection()
	{
		return tool.getView().getSelection();
	}

	/** The cell under the mouse into cell; false when the mouse is over no pane. */
	public boolean getMouseCell(CellPoint cell)
	{
		View view = tool.getView();
		// The pane is found from the tool's mouse position.
		int pane = view.paneAt(tool.getX(), tool.getY());
		if (pane < 0)
			return false;
		// The pane's geometry turns the pixel into the cell.
		view.getGeometry(pane, 63).locate(tool.getX(), tool.getY(), cell, false, false);
		return true;
	}
}
