package com.f1j.spreadsheet;

import com.f1j.mvc.MouseHandler;
import com.f1j.mvc.MouseTool;

/**
 * The handles of the selected range: its fill handle (AutoFillTool) and its border (RangeMoveTool).
 * The hover test finds which of them is under the mouse, and the gesture goes to that tool.
 */
class RangeMoveTool2 extends MouseHandler
{
	private final AutoFillTool fillTool;
	private final RangeMoveTool moveTool;
	private MouseTool active;

	RangeMoveTool2(SheetController controller)
	{
		super(controller, (short) 0, true);
		fillTool = new AutoFillTool(controller);
		moveTool = new RangeMoveTool(controller);
	}

	/** The fill handle sits on the border, so it is tested first. */
	public boolean matches()
	{
		if (fillTool.matches())
			active = fillTool;
		else if (moveTool.matches())
			active = moveTool;
		else
			active = null;
		if (active != null)
			setCursor(active.getCursor());
		return active != null;
	}

	public boolean mouseDown()
	{
		// Without a tool chosen by matches, the press is not taken.
		return active != null && active.mouseDown();
	}

	public boolean mouseMove()
	{
		// With no active tool, a move falls back to hitTest instead of going to a tool.
		return active != null ? active.mouseMove() : hitTest();
	}

	public boolean mouseUp()
	{
		return active != null && active.mouseUp();
	}

	public void cancel()
	{
		// Only the active tool is cancelled; the other tool is left as it is.
		if (active != null)
			active.cancel();
	}

	public boolean isTracking()
	{
		return active != null && active.isTracking();
	}
}
