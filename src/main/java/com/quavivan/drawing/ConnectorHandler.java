/*
 * Handles a drag in selection mode. While a drag is under way, it paints the rectangle between the
 * origin and current points. runAction then replaces the selection with the shapes whose bounds
 * lie wholly inside that rectangle.
 */
package com.quavivan.drawing;

import com.quavivan.paint.Offset;

/**
 * In selection mode, selects the shapes that lie inside the rectangle dragged out with the mouse.
 */
class ConnectorHandler extends HandlerBase {
	ConnectorHandler(DrawController controller) {
		super(controller, (short) 0, false);
	}

	public boolean isApplicable() {
		return getController().isDragging() && isValid();
	}

	protected void paintSheet(Canvas canvas, Offset origin, Offset current) {
		canvas.setLineStyle(1, 1, 4);
		// Min and abs normalize a drag in any direction; origin (50,80) and current (10,20) draw
		// at (10,20) with a size of 40 by 60.
		canvas.drawRect(Math.min(origin.horizontal, current.horizontal), Math.min(origin.vertical, current.vertical),
				Math.abs(current.horizontal - origin.horizontal), Math.abs(current.vertical - origin.vertical));
	}

	public void runAction() {
		int left = Math.min(origin.horizontal, current.horizontal);
		int top = Math.min(origin.vertical, current.vertical);
		int right = Math.max(origin.horizontal, current.horizontal);
		int bottom = Math.max(origin.vertical, current.vertical);
		PaintContext sheet = getContext();
		DrawingSelection selection = sheet.getSelection();
		selection.clear();
		// A negative index falls back to draw object 0.
		for (ShapeBase node = sheet.getDrawObject(index < 0 ? 0 : index, 1).getFirstChild(); node != null; node = node.getNextNode()) {
			com.quavivan.paint.Rect b = node.getBounds();
			if (b.left >= left && b.right <= right && b.top >= top && b.bottom <= bottom && node.getShape().isAllowSelection2())
				selection.select(node.getShape(), true);
		}
	}
}
