package com.quavivan.drawing;

/**
 * The outline of one shape in the toolkit's geometry, laid out in the shape's own box (0,0 at its
 * top-left corner): the canvas fills and strokes it, and hit tests ask it.
 */
public abstract class ShapeAdapter {
	/**
	 * Tests a point relative to the shape's box: the interior when the shape holds text or a fill,
	 * else only the outline.
	 */
	public abstract boolean contains(int x, int y, boolean interior);

	/**
	 * The outline as the canvas fills and strokes it, laid out by setBounds2; null for a shape the
	 * toolkit has no outline of, which is painted as its box.
	 */
	public abstract java.awt.Shape getOutline();

	/**
	 * Lays the outline out over the box with the given corners.
	 */
	public abstract void setBounds2(int x1, int y1, int x2, int y2);

	/**
	 * Lays the outline out over the box with the given origin and size.
	 */
	public final void setBounds(int x, int y, int width, int height) {
		// Width and height become the far corner, e.g. (10, 20, 30, 40) lays the outline over (10,
		// 20) to (40, 60).
		setBounds2(x, y, x + width, y + height);
	}
}
