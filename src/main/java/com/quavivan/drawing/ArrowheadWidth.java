package com.quavivan.drawing;

import com.quavivan.util.IdentifiedResource;

/**
 * Width of an arrowhead at a line end. Instances compare by identity; the id is the code stored in the drawing records.
 */
public final class ArrowheadWidth extends IdentifiedResource {
	/**
	 * Package-private, so instances are made only within this package.
	 */
	ArrowheadWidth(short id) {
		super(id);
	}
}
