package com.f1j.spreadsheet;

import com.quavivan.drawing.DrawObject;

/**
 * Moves the charts and form controls of a sheet (shapes that show a view of their own) with the
 * mouse, as ShapeTracker moves shapes.
 */
class ChartTracker extends ShapeTracker
{
	ChartTracker(SheetController controller)
	{
		super(controller);
	}

	boolean handles(DrawObject shape)
	{
		return shape.getShapeType() == VIEW;
	}
}
