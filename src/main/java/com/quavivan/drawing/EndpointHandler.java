package com.quavivan.drawing;

import com.quavivan.paint.Offset;
import com.quavivan.util.AccessDeniedException;

/**
 * Resizes the selected shape by one of its eight grips (for a line, one of its end points): the
 * grip follows the mouse and the shape is scaled from the opposite grip.
 */
class EndpointHandler extends HandlerBase {
	private ShapeBase shape;
	private short grip;
	private final double[] scale = new double[2];
	private final double[] box = new double[8];
	private final boolean[] flips = new boolean[2];

	EndpointHandler(DrawController controller) {
		super(controller, (short) 21, false);
	}

	/**
	 * Applicable when the mouse is on a grip of a selected shape that may be resized.
	 */
	public boolean isApplicable() {
		if (!isValid())
			return false;
		PaintContext sheet = getContext();
		int x = getX();
		int y = getY();
		int pane = sheet.findPane(x, y);
		for (ShapeBase node = sheet.getDrawObject(pane, 1).getFirstChild(); node != null; node = node.getNextNode()) {
			short h = node.handleAt(x, y);
			// The first node whose grip is hit wins, and fixed-size shapes are passed over.
			if (h > 0 && sheet.getSelection().contains(node.getShape()) && !node.getShape().isFixedSize()) {
				shape = node;
				grip = h;
				return true;
			}
		}
		return false;
	}

	protected void paintSheet(Canvas canvas, Offset origin, Offset current) {
		if (shape == null)
			return;
		shape.computeScale(grip, origin, current, scale);
		// The fixed point is the grip opposite the dragged one. Handle points are numbered 1 to 8,
		// and this adds 4 with wrap-around, so index 2 maps to 6 and 6 maps to 2.
		shape.paintRotated(canvas, grip, scale, shape.getHandlePoints()[(shape.rotateIndexCw(grip) + 3) % 8 + 1]);
	}

	public void runAction() {
		// A click without movement changes nothing and records no undo step.
		if (shape == null || (current.horizontal == origin.horizontal && current.vertical == origin.vertical))
			return;
		DrawController controller = getController();
		PaintContext sheet = getContext();
		DrawingAction action = controller.isUndoEnabled() ? DrawingAction.forResource(sheet, 1073741830, false) : null;
		try {
			shape.computeScale(grip, origin, current, scale);
			shape.resizeByHandle(grip, scale);
			// The undo action is recorded only after the resize has succeeded. When access is
			// denied, it is dropped.
			if (action != null)
				controller.addUndoAction(action);
		} catch (AccessDeniedException e) {
			// A protected sheet keeps the size.
		}
		// Cleared so that nothing is painted until a grip is found again.
		shape = null;
	}
}
