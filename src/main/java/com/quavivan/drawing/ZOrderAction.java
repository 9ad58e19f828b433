package com.quavivan.drawing;

import com.quavivan.util.IdentifiedResource;

/**
 * A move in the z-order of a shape: forward, to front, backward or to back. Instances compare by identity; the id is the code stored in the drawing records.
 */
public final class ZOrderAction extends IdentifiedResource {
	/**
	 * The constructor is package-private, so actions are made only in this package.
	 */
	ZOrderAction(short id) {
		super(id);
	}
}
