package com.quavivan.drawing;

import com.quavivan.paint.Offset;
import com.quavivan.util.AccessDeniedException;

/**
 * Turns the selected shape by its rotation grip, the point above its top edge: the angle follows
 * the mouse around the shape's center and snaps to right angles.
 */
class LinkHandler extends HandlerBase {
	private ShapeBase shape;

	LinkHandler(DrawController controller) {
		super(controller, (short) 19, false);
	}

	/**
	 * Applicable when the mouse is on the rotation grip of a selected shape that may turn.
	 */
	public boolean isApplicable() {
		if (!isValid())
			return false;
		PaintContext sheet = getContext();
		int x = getX();
		int y = getY();
		int pane = sheet.findPane(x, y);
		for (ShapeBase node = sheet.getDrawObject(pane, 1).getFirstChild(); node != null; node = node.getNextNode()) {
			Offset p = node.getTmpPoint();
			if (node.isRotatable() && node.isVisible() && sheet.getSelection().contains(node.getShape()) && Math.abs(p.horizontal - x) <= 3 && Math.abs(p.vertical - y) <= 3) {
				shape = node;
				return true;
			}
		}
		return false;
	}

	// The angle from the shape's center to the mouse, counted from straight up.
	private double angle(Offset from, Offset to) {
		double cx = shape.getBounds().left + shape.getBounds().getWidth() / 2.0;
		double cy = shape.getBounds().top + shape.getBounds().getHeight() / 2.0;
		double a0 = Math.atan2(from.horizontal - cx, cy - from.vertical);
		double a1 = Math.atan2(to.horizontal - cx, cy - to.vertical);
		return a1 - a0;
	}

	protected void paintSheet(Canvas canvas, Offset origin, Offset current) {
		if (shape != null)
			shape.paintWithAngle(canvas, shape.normalizeAngle(angle(origin, current), true), shape.getTransform());
	}

	public void runAction() {
		if (shape == null)
			return;
		DrawController controller = getController();
		PaintContext sheet = getContext();
		DrawingAction action = controller.isUndoEnabled() ? DrawingAction.forResource(sheet, 1073741831, false) : null;
		DrawObject d = shape.getShape();
		try {
			sheet.model.getFormatter().checkProtection();
			d.setRotation(shape.normalizeAngle(angle(origin, current), true));
			if (action != null)
				controller.addUndoAction(action);
		} catch (AccessDeniedException e) {
			// A protected sheet keeps the angle.
		}
		shape = null;
	}
}
