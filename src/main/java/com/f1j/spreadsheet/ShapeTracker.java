package com.f1j.spreadsheet;

import com.f1j.ui.ChartEvent;
import com.quavivan.drawing.DrawObject;
import com.quavivan.drawing.EventTarget;
import com.quavivan.drawing.ShapeList;
import com.quavivan.paint.Rect;

/**
 * Moves the shapes of a sheet with the mouse: over a shape the tool takes the mouse, a press
 * selects the shape, and a drag moves it by whole cells (its anchor with it). Each tracker takes
 * the shapes of its kinds: this one the drawn shapes (lines, rectangles, text boxes ...).
 */
class ShapeTracker extends ViewTool
{
	/** the drawing layer's shape types: 2 a view (chart, control), 3 a picture, 4 a group */
	static final short VIEW = 2;
	static final short PICTURE = 3;
	static final short GROUP = 4;

	private DrawObject target;
	/** the frame of the shape findShape found, in the view's pixels */
	final Rect frame = new Rect();
	/**
	 * A row below 0 means no cell was found at the press, and updateDrag then moves nothing.
	 */
	private final CellPoint pressCell = new CellPoint(-1, -1);

	ShapeTracker(SheetController controller)
	{
		super(controller, (short) 0, true);
	}

	/** The shapes this tracker handles: all but pictures and views. */
	boolean handles(DrawObject shape)
	{
		short type = shape.getShapeType();
		// Groups and every other type not listed here pass.
		return type != VIEW && type != PICTURE;
	}

	/** The topmost shape of this tracker's kinds under the mouse in the pane, null when none is. */
	DrawObject findShape(int x, int y)
	{
		View view = getView();
		SheetImpl sheet = view.getCurrentSheet();
		int pane = view.paneAt(x, y);
		// With no pane under the mouse, no drawing, or object selection turned off, no shape is
		// found.
		if (pane < 0 || !sheet.hasDrawing() || !view.getSheetOptions().allowObjectSelections)
			return null;
		CellGeometry geometry = view.getGeometry(pane, 63);
		ShapeList shapes = sheet.getShapes();
		Rect r = frame;
		// The walk runs from the end of the list back to the start, so a later shape is hit before
		// an earlier one under it.
		for (int i = shapes.getCount(); i-- > 0;)
		{
			DrawObject shape = shapes.get(i);
			if (shape == null || shape.isHidden() || !handles(shape) || !(shape.anchor instanceof CellAnchor))
				continue;
			// frame is overwritten by every shape tested. It holds the found shape's frame only
			// when a shape is returned.
			if (geometry.anchorToRect((CellAnchor) shape.anchor, r) != 0 && r.contains(x, y))
				return shape;
		}
		return null;
	}

	public boolean isInCellArea()
	{
		return findShape(getX(), getY()) != null;
	}

	/** The press selects the shape under the mouse. */
	public boolean onMouseDown()
	{
		target = findShape(getX(), getY());
		if (target == null)
			return false;
		View view = getView();
		view.getDrawingLayer().getSelection().select(target, (short) 0);
		// The cell is reset so a cell from an earlier press is never reused.
		pressCell.set(-1, -1);
		locateCell(pressCell);
		view.invalidateView();
		((SheetController) controller).getEventSource().fireUIEvent(createEvent(target));
		return true;
	}

	/**
	 * The UI event of a press on a shape, for the drawing's handler: a double click activates the
	 * shape (its dialog), the popup trigger asks for the drawing's menu.
	 */
	protected ChartEvent createEvent(Object shape)
	{
		// The click count is read here into a final local so the initializer of the anonymous
		// event can use it.
		final boolean twice = getView().getAdapter().getClickCount() > 1;
		return new DragTool(this, shape, getView().getSelection())
		{
			{
				targetType = EventTarget.DRAWING;
				clickKind = twice ? ACTIVATE : CLICK;
			}
		};
	}

	/** The shape follows the mouse by whole cells. */
	public boolean updateDrag()
	{
		if (target == null || !(target.anchor instanceof CellAnchor) || pressCell.getRow() < 0)
			return true;
		CellPoint cell = new CellPoint(-1, -1);
		locateCell(cell);
		if (cell.getRow() < 0 || cell.getColumn() < 0)
			return true;
		CellAnchor anchor = (CellAnchor) target.anchor;
		// The clamp keeps the anchor from moving above row 0 or left of column 0: with row1 = 2
		// and the mouse 5 rows up, rows is max(-5, -2) = -2.
		int rows = Math.max(cell.getRow() - pressCell.getRow(), -anchor.getRow1());
		int cols = Math.max(cell.getColumn() - pressCell.getColumn(), -anchor.getCol1());
		if (rows != 0 || cols != 0)
		{
			anchor.offset(rows, cols);
			// The press cell moves by the amount the shape actually moved, so the next drag is
			// measured from where the shape went.
			pressCell.set(pressCell.getColumn() + cols, pressCell.getRow() + rows);
			// the shape's view nodes lay it out again at its new anchor
			target.endChange();
			getView().invalidateView();
		}
		return true;
	}

	public boolean commitChanges()
	{
		// The target is cleared before apply, so drags after the commit move nothing.
		target = null;
		return apply();
	}

	private void locateCell(CellPoint cell)
	{
		View view = getView();
		int pane = view.nearestPane(getX(), getY());
		view.getGeometry(pane, 63).locate(getX(), getY(), cell, true, true);
	}
}
