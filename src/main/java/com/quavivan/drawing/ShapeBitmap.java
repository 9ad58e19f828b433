package com.quavivan.drawing;

/**
 * A picture decoded by the toolkit into a form its canvas can draw.
 */
public interface ShapeBitmap {
	/**
	 * The decoded picture; null when its data could not be decoded.
	 */
	java.awt.Image getImage();
}
