package com.quavivan.drawing;

/**
 * Codes shared by the classes of the drawing layer: the stored shape types and auto shape kinds,
 * as DrawObject.shapeType and DrawObject.autoShape hold them.
 */
public interface Drawable {
	short SHAPE_AUTO = 1;
	short SHAPE_CONTROL = 2;
	short SHAPE_PICTURE = 3;
	short SHAPE_GROUP = 4;

	/**
	 * Auto shape kinds count from 0, while shape types count from 1.
	 */
	short AUTO_RECTANGLE = 0;
	short AUTO_OVAL = 1;
	short AUTO_LINE = 2;
	short AUTO_TEXTBOX = 3;
	short AUTO_POLYGON = 4;
}
