package com.quavivan.drawing;

import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidIndexException;
import com.quavivan.util.Lockable;

/**
	A ShapeRange represents a collection of shapes on the worksheet.
	A Shape can be a picture, an auto shape etc. See the {@link ShapeTypes} class
	for a complete list of available shape types.
*/
public interface
		ShapeRange
extends
		Shape,
		Lockable {
	/**
		@param i The index of the Shape.
		@return the shape at position i.
	*/
	Shape getShape(
			int i)
	throws
			InvalidIndexException,
			F1Exception;
	/**
		@return the number of shapes in the range.
	*/
	int getShapeCount();
	/**
		@param shapeType type to search for in range
		@return true if range contains any shape of given type,
				false otherwise
	*/
	boolean isTypeInRange(EShapeType shapeType);
	/**
		@return A String which describes all the shape names in the range.
	*/
	String getDescription();
}
