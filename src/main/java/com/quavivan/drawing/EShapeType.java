package com.quavivan.drawing;

import com.quavivan.util.IdentifiedResource;

/**
 * Kind of a shape: auto shape, form control, picture or group. Instances compare by identity; the id is the code stored in the drawing records.
 */
public final class EShapeType extends IdentifiedResource {
	/**
	 * Package-private, so instances are made only inside this package.
	 */
	EShapeType(short id) {
		super(id);
	}
}
