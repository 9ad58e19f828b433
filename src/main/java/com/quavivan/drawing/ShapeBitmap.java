package com.quavivan.drawing;

/**
 * A picture decoded by the toolkit into a form its canvas can draw.
 */
public interface ShapeBitmap {
}
