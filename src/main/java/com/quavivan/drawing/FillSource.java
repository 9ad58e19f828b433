package com.quavivan.drawing;

/**
 * A fill kept outside a shape (a chart fill, for instance) that can be painted by FillFormat2:
 * it puts its fill properties into a property table and names its pattern.
 */
public interface FillSource {
	/**
	 * Puts this fill's properties into the given table so that it can be painted like a shape's
	 * fill.
	 */
	void copyTo(ShapeProperties properties);

	StyleRecord getPattern();
}
