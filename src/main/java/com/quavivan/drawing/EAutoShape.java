package com.quavivan.drawing;

import com.quavivan.util.IdentifiedResource;

/**
 * {@link EAutoShape} represents the auto shapes instances types 
 */
public final class 
		EAutoShape
extends
		IdentifiedResource {
	/**
	 * Shape kinds compare by their short id through IdentifiedResource.
	 */
	public EAutoShape(short id) {
		super(id);
	}
}
