package com.f1j.spreadsheet;

import com.quavivan.drawing.DrawObject;

/**
 * Moves the pictures of a sheet with the mouse, as ShapeTracker moves shapes.
 */
class ImageTracker extends ShapeTracker
{
	ImageTracker(SheetController controller)
	{
		super(controller);
	}

	boolean handles(DrawObject shape)
	{
		// This tracker takes picture shapes only.
		return shape.getShapeType() == PICTURE;
	}
}
