package com.f1j.spreadsheet;

import com.quavivan.drawing.Shape;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidArgumentException;

/**
 * The drawing layer of a sheet as the book's API offers it: the shapes of the drawing layer and
 * the sheet's form controls and charts.
 */
public interface DrawingModel extends com.quavivan.drawing.DrawingModel
{
	/**
	 * The chart is placed by shapeAnchor, as made by createShapeAnchor.
	 */
	FcChart addChart(ShapeAnchor shapeAnchor) throws AccessDeniedException;

	/**
	 * controlType is one of the FormControlTypes constants.
	 */
	Shape addFormControl(FormControlType controlType, ShapeAnchor shapeAnchor) throws AccessDeniedException;

	/**
	 * The edges are given left, top, right, bottom.
	 */
	ShapeAnchor createShapeAnchor(double xLeft, double yTop, double xRight, double yBottom) throws InvalidArgumentException;

	void drawFormControl(FormControlType controlType) throws AccessDeniedException;

	FormControlType getDrawingModeFormControl() throws F1Exception;
}
