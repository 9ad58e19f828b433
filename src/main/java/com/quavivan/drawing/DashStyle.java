package com.quavivan.drawing;

import com.quavivan.util.IdentifiedResource;

/**
 * Dash pattern of a shape outline. Instances compare by identity; the id is the code stored in the drawing records.
 */
public final class DashStyle extends IdentifiedResource {
	DashStyle(short id) {
		super(id);
	}
}
