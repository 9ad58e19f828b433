/*
 * EAutoShape constants for the auto shape kinds, each wrapping a short id. The polygon id is
 * AUTO_POLYGON, inherited through Drawable.
 */
package com.quavivan.drawing;

public interface AutoShapeTypes extends Drawable {
	public static final EAutoShape eShapeRectangle= new EAutoShape((short) 0);
	public static final EAutoShape eShapeOval= new EAutoShape((short) 1);
	public static final EAutoShape eShapeLine= new EAutoShape((short) 2);
	public static final EAutoShape eShapeTextBox= new EAutoShape((short) 3);
	public static final EAutoShape eShapePolygon= new EAutoShape(AUTO_POLYGON);
}
