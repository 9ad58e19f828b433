package com.quavivan.util;

/**
 * A property format that keeps its owner as its context.
 */
public abstract class PropertyFormatBase extends PropertyFormat {
	protected final GroupHolder context;

	protected PropertyFormatBase(GroupHolder context) {
		super(context);
		this.context = context;
	}
}
