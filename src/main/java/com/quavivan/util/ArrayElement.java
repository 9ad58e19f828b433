package com.quavivan.util;

/**
 * An element of an ElementArray.
 */
public abstract class ArrayElement extends Element {

	public void copy(ArrayElement source, CopyInfo info) {
		// The cast selects the Copyable overload; without it this method would call itself
		// forever.
		copy((Copyable) source, info);
	}

	/**
	 * A new element holding a copy of this one.
	 */
	public ArrayElement duplicate(CopyInfo info) {
		// clone is declared to return a Copyable, so this cast holds only when the subclass's
		// clone builds an ArrayElement.
		return (ArrayElement) clone(info);
	}
}
