package com.quavivan.util;

/**
 * Base of the formats that stand alone, without an owner: pivot fields and items.
 */
public abstract class FormatBase2 extends FormatBase {
	/**
	 * With no owner, isEditable is false for these formats.
	 */
	protected FormatBase2() {
	}
}
