package com.quavivan.drawing;

import com.quavivan.util.F1Exception;

/**
 * Thrown when a shape cannot be selected or placed where it was asked to go.
 */
public class SelectionException extends F1Exception {
	/**
	 * 1073741832 is 0x40000008, the id of rscErrSelection.
	 */
	public static final EType eGeneric = new EType(Resources.class, 1073741832, (short) 1);

	public SelectionException() {
		super(eGeneric);
	}

	public SelectionException(EType type) {
		super(type);
	}
}
