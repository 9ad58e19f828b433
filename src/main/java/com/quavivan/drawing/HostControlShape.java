package com.quavivan.drawing;

import com.f1j.mvc.Model;
import com.f1j.mvc.ShapeView;

/**
 * A shape that shows an object of the host in a view of its own: a form control or a chart frame.
 * The host supplies the model the view shows.
 */
public abstract class HostControlShape extends DrawObject {
	protected HostControlShape(boolean copyMode) {
		super(copyMode);
		// This copy constructor sets the same type 2 that the other constructor passes.
		// PaintContext.getPainter gives type 2 the ViewPainter.
		this.shapeType = 2;
	}

	public HostControlShape(SheetDrawing container, ShapeStyle parent) {
		super(container, parent, (short) 2);
	}

	/**
	 * The model of the object; null while the host has not bound one.
	 */
	public abstract Model getModel();

	/**
	 * The view that paints the object in its frame; none for a control the host shows as a
	 * component of its own.
	 */
	public ShapeView getView() {
		return null;
	}
}
