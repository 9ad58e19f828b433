package com.quavivan.drawing;

import com.quavivan.paint.EmuSize;
import com.quavivan.paint.LongRect;
import com.quavivan.util.AccessDeniedException;

/**
 * What the drawing layer needs from the page that holds a drawing (a sheet or a chart): it makes
 * the drawings and text bodies, turns its anchors into stored edits and back, measures and
 * resizes them, and says whether the page allows a change.
 */
public interface DrawingHost {
	/**
	 * A new empty drawing for this page in the given group.
	 */
	SheetDrawing createDrawing(DrawingGroup group);

	/**
	 * The stored edit for a public anchor; the given edit is reused when not null.
	 */
	Edit createAnchor(Edit edit, ShapeAnchor anchor);

	/**
	 * The public anchor for a stored edit.
	 */
	ShapeAnchor toShapeAnchor(Edit edit);

	/**
	 * The rectangle of the edit in drawing units.
	 */
	void getBounds(Edit edit, LongRect bounds);

	/**
	 * Sets the edit's rectangle in drawing units, the counterpart of getBounds.
	 */
	void setBounds(Edit edit, LongRect bounds);

	/**
	 * Width (first) and height (second) of the edit in drawing units.
	 */
	void getSize(Edit edit, EmuSize size);

	/**
	 * Width and height are in drawing units, as getSize reports them.
	 */
	void setSize(Edit edit, long width, long height);

	/**
	 * Grows the paint bounds by the area the edit covers.
	 */
	void applyPaint(Edit edit, EmuSize paintBounds);

	/**
	 * Called before a shape's edit is changed and after, so the page can track the area.
	 */
	void prepareAnchor(DrawObject shape);

	/**
	 * Called after the edit has changed, pairing with prepareAnchor.
	 */
	void commitAnchor(DrawObject shape);

	/**
	 * Throws when the page does not allow the shape to be changed. checkSelectionAllowed does the
	 * same for selecting it.
	 */
	void checkChangesAllowed(DrawObject shape) throws AccessDeniedException;

	void checkSelectionAllowed(DrawObject shape) throws AccessDeniedException;

	/**
	 * A shape was put back into a drawing of this page (paste, undo of a delete).
	 */
	void addShape(DrawObject shape);

	TextBody createTextBody();

	/**
	 * The format object that reads and writes the formats of a shape of this page.
	 */
	ShapeFormat createFormat(ShapeList layout) throws com.quavivan.util.F1Exception;
}
