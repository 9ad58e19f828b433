package com.quavivan.drawing;

import com.quavivan.nio.ByteBuffer;

/**
 * Writes the drawing records of a book: the drawing group, the drawing of a page, and a bare
 * property table (for shapes whose records the host writes itself).
 */
public interface DrawingWriter {
	ByteBuffer writeSheet(DrawingGroup group) throws Exception;

	ByteBuffer writeObject(SheetDrawing drawing, Object owner) throws Exception;

	/**
	 * Writes only the property table; the host writes the shape's own records around it.
	 */
	ByteBuffer writeShapeGroup(ShapeProperties properties, Object owner) throws Exception;
}
