package com.quavivan.util;

/**
 * A property format of a drawing shape.
 */
public abstract class ShapeFormatBase extends PropertyFormatBase {
	/**
	 * Only subclasses construct it, and the context passes straight to the base format.
	 */
	protected ShapeFormatBase(GroupHolder context) {
		super(context);
	}
}
