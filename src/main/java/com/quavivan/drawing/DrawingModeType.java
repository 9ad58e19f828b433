package com.quavivan.drawing;

import com.quavivan.util.IdentifiedResource;

/**
 * Kind of object that drawing mode inserts: an auto shape or a form control. Instances compare by identity; the id is the code stored in the drawing records.
 */
public final class DrawingModeType extends IdentifiedResource {
	/**
	 * Package-private, so instances are made only inside this package, such as the constants of
	 * DrawingModel.
	 */
	DrawingModeType(short id) {
		super(id);
	}
}
