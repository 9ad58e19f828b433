package com.quavivan.drawing;

import com.quavivan.paint.Offset;
import com.quavivan.util.AccessDeniedException;

/**
 * Starts editing the text of a selected shape when it is clicked inside its text area.
 */
class LabelHandler extends HandlerBase {
	private ShapeBase shape;

	LabelHandler(DrawController controller) {
		super(controller, (short) 0, false);
	}

	/**
	 * Applicable when the only selected shape can hold text and the mouse is inside its text area
	 * (inside the shape while it has no text yet).
	 */
	public boolean isApplicable() {
		if (!isValid())
			return false;
		PaintContext sheet = getContext();
		DrawingSelection selection = sheet.getSelection();
		// Text editing starts only with exactly one selected shape, and that shape must allow
		// text.
		if (selection.getCount() != 1 || !selection.get(0).isAllowText2())
			return false;
		int x = getX();
		int y = getY();
		int pane = sheet.findPane(x, y);
		for (ShapeBase node = sheet.getDrawObject(pane, 1).getFirstChild(); node != null; node = node.getNextNode()) {
			// A shape with text is hit inside its selection bounds. An empty shape is hit anywhere
			// in its bounds, so a click can start its first text.
			if (node.getShape() == selection.get(0) && (node.getShape().hasText2() ? node.selectionBounds : node.getBounds()).contains(x, y)) {
				// The node is remembered for runAction, which clears it again.
				shape = node;
				return true;
			}
		}
		return false;
	}

	/**
	 * A click into the text shows no drag feedback.
	 */
	protected void paintSheet(Canvas canvas, Offset origin, Offset current) {
	}

	public void runAction() {
		if (shape == null)
			return;
		DrawObject d = shape.getShape();
		try {
			// The shape is given a text body before the edit begins, so that beginEdit and
			// setBoundsFor have text to work on.
			d.ensureText();
			// new text is laid out (its area found) when the shape paints again
			d.endChange();
			getContext().getSelection().select(d, (short) 5);
			shape.beginEdit();
			getContext().getDrawingTool().setBoundsFor(d.textBody, shape.selectionBounds);
		} catch (AccessDeniedException e) {
			// A protected sheet does not edit shape text.
		}
		// The node is cleared even after a protection failure, so a later release never acts on a
		// stale shape.
		shape = null;
	}
}
