package com.quavivan.drawing;

import com.quavivan.util.Obj;

/**
 * Describes an object of the host (a form control or a chart) waiting to be drawn: the drawing
 * controller holds it while the user drags out its place, then the drawing makes the shape.
 */
public abstract class ObjectSpec extends Obj {
	/**
	 * Makes the shape for this object in the given drawing and group.
	 */
	public abstract DrawObject createShape(SheetDrawing drawing, ShapeStyle parent);
}
