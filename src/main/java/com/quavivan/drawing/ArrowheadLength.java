package com.quavivan.drawing;

import com.quavivan.util.IdentifiedResource;

/**
 * Length of an arrowhead at a line end. Instances compare by identity; the id is the code stored in the drawing records.
 */
public final class ArrowheadLength extends IdentifiedResource {
	/**
	 * Package-private, so instances are made only within this package.
	 */
	ArrowheadLength(short id) {
		super(id);
	}
}
