package com.quavivan.drawing;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Group;
import com.quavivan.util.Obj;

/**
 * The top-level shapes of a drawing in z-order (back to front), as hosts and undo actions walk
 * them.
 */
public class ShapeList extends Obj {
	private final SheetDrawing drawing;

	public ShapeList(SheetDrawing drawing) {
		this.drawing = drawing;
	}

	public int getCount() {
		return drawing.getShapeCount();
	}

	/**
	 * Index 0 is the back-most shape.
	 */
	public DrawObject get(int index) {
		return drawing.getShape(index);
	}

	public int indexOf(DrawObject shape) {
		return drawing.indexOf(shape);
	}

	public Group getGroup() {
		return drawing.layer.getGroup();
	}

	/**
	 * Copy information for cloning the anchors of these shapes.
	 */
	public CopyInfo getCopyInfo() {
		// A new CopyInfo is made on every call.
		return new UndoCopyInfo(getGroup());
	}
}
