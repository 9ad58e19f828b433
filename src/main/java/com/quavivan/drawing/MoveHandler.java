package com.quavivan.drawing;

import com.quavivan.paint.LongRect;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Rect;
import com.quavivan.util.AccessDeniedException;

/**
 * Moves the selected shapes by dragging one of them: the shapes follow the mouse as outlines and
 * their anchors are moved by the drag when the button is released.
 */
class MoveHandler extends HandlerBase {
	/**
	 * The top-left corner of the dragged shape plus the grab offset, when the drag is started by
	 * positionHandler rather than by a click.
	 */
	Offset anchor = new Offset();
	boolean active;
	int objectIndex;
	ShapeBase shape;

	MoveHandler(DrawController controller) {
		super(controller, (short) 17, false);
	}

	/**
	 * Applicable when a shape is positioned for dragging, or the mouse is over a selected shape
	 * that may move.
	 */
	public boolean isApplicable() {
		// While a shape is positioned for dragging, the handler takes the mouse wherever the mouse
		// is, even outside a pane.
		if (active)
			return true;
		if (!isValid())
			return false;
		PaintContext sheet = getContext();
		int pane = sheet.findPane(getX(), getY());
		DrawingSelection selection = sheet.getSelection();
		for (ShapeBase node = sheet.getDrawObject(pane, 1).getFirstChild(); node != null; node = node.getNextNode()) {
			// The first selected node hit by the mouse whose shape may move is the one dragged.
			if (selection.contains(node.getShape()) && node.hitTest(getX(), getY()) && !node.getShape().isFixedPosition()) {
				objectIndex = pane;
				shape = node;
				return true;
			}
		}
		return false;
	}

	/**
	 * Starts the drag at the anchor set by positionHandler, or at the mouse.
	 */
	public boolean begin() {
		boolean started = start();
		if (active) {
			// A positioned drag replaces the pane and point that start took from the mouse with
			// the remembered pane and anchor.
			index = objectIndex;
			origin.set(anchor.horizontal, anchor.vertical);
			current.set(anchor.horizontal, anchor.vertical);
		}
		return started;
	}

	protected void paintSheet(Canvas canvas, Offset origin, Offset current) {
		if (shape == null)
			return;
		Rect b = shape.getBounds();
		int dx = current.horizontal - origin.horizontal;
		int dy = current.vertical - origin.vertical;
		canvas.setLineStyle(1, 1, 4);
		canvas.drawRect(b.left + dx, b.top + dy, b.getWidth(), b.getHeight());
	}

	/**
	 * Moves every selected shape that may move by the drag, as one undoable step.
	 */
	public void runAction() {
		// Positioning ends here first, so a zero move or a protected sheet still ends it.
		active = false;
		int dx = current.horizontal - origin.horizontal;
		int dy = current.vertical - origin.vertical;
		// A drag that ends where it began changes nothing and adds no undo step.
		if (dx == 0 && dy == 0)
			return;
		DrawController controller = getController();
		PaintContext sheet = getContext();
		// With no pane recorded (-1), the geometry of pane 0 converts the anchors.
		ShapeSelection model = sheet.getShapeSelection(index < 0 ? 0 : index);
		DrawingAction action = controller.isUndoEnabled() ? DrawingAction.forResource(sheet, getFlagValue(), false) : null;
		try {
			DrawingSelection selection = sheet.getSelection();
			LongRect r = new LongRect();
			for (int i = 0; i < selection.getCount(); i++) {
				DrawObject d = selection.get(i);
				// Shapes that cannot be deleted or have a fixed position are skipped, and the rest
				// still move.
				if (!d.canDelete() || d.isFixedPosition())
					continue;
				// r receives the shape's anchor in view coordinates. It is shifted by the drag and
				// then turned back into an anchor.
				model.setStyleFor(d.peekAttributes(), r);
				Edit moved = model.hitTestRect(d.peekAttributes(), r.left + dx, r.top + dy, r.right + dx, r.bottom + dy);
				d.setAttributes(moved);
			}
			if (action != null)
				controller.addUndoAction(action);
		} catch (AccessDeniedException e) {
			// A protected sheet leaves the shapes where they were.
		}
		shape = null;
	}

	// Resource id of the undo label for a move.
	protected int getFlagValue() {
		return 1073741829;
	}
}
