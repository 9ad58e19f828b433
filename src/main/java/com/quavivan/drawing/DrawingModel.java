package com.quavivan.drawing;

import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;

/**
 * The drawing of a page as the public API and the designer see it: the shapes (Drawing), the
 * selection, grouping, and the drawing mode in which the next drag inserts a shape.
 */
public interface DrawingModel extends Drawing {
	/**
	 * Drawing mode inserts an auto shape.
	 */
	DrawingModeType eDrawingModeAutoShape = new DrawingModeType((short) 1);
	/**
	 * Drawing mode inserts an object of the host (a form control or a chart).
	 */
	DrawingModeType eDrawingModeObject = new DrawingModeType((short) 2);

	/**
	 * Starts drawing mode for the given auto shape.
	 */
	void drawShape(EAutoShape autoShape) throws AccessDeniedException;

	/**
	 * Leaves drawing mode without inserting a shape.
	 */
	void cancelDrawingMode();

	boolean isDrawingMode();

	/**
	 * Both getters describe the insert that drawing mode has pending and may throw F1Exception.
	 */
	EAutoShape getDrawingModeShape() throws F1Exception;

	DrawingModeType getDrawingModeType() throws F1Exception;

	/**
	 * True while the page allows shapes to be added.
	 */
	boolean isAllowNewShapes();

	ShapeRange getSelectedShapes();

	void setSelection(Shape shape) throws AccessDeniedException;

	/**
	 * Setting a range may also throw F1Exception. Setting a single shape declares only
	 * AccessDeniedException.
	 */
	void setSelection(ShapeRange range) throws AccessDeniedException, F1Exception;

	void clearSelection();

	/**
	 * Selection mode: a drag selects the shapes it covers instead of cells.
	 */
	boolean isSelectionMode();

	void setSelectionMode(boolean selecting);

	Shape groupShapes(ShapeRange range) throws AccessDeniedException, F1Exception;

	/**
	 * Unlike groupShapes, regroupShapes and ungroupShapes also declare
	 * UnsupportedFeatureException.
	 */
	Shape regroupShapes(ShapeRange range) throws AccessDeniedException, UnsupportedFeatureException, F1Exception;

	void ungroupShapes(ShapeRange range) throws AccessDeniedException, UnsupportedFeatureException, F1Exception;

	/**
	 * The controller this model belongs to.
	 */
	DrawingController getOwner();
}
