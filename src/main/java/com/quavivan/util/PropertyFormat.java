package com.quavivan.util;

/**
 * A format of some properties of the object that owns it.
 */
public abstract class PropertyFormat extends FormatBase {
	protected PropertyFormat(GroupHolder owner) {
		super(owner);
	}
}
