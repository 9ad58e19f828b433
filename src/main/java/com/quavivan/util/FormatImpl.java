package com.quavivan.util;

/**
 * Base of the style formats: a style is made of sub-formats, each owning some of the properties.
 */
public abstract class FormatImpl extends Obj implements Format {

	/**
	 * The sub-format that owns the property, or null when no sub-format of this style has it.
	 */
	protected FormatBase getFormatObject(short property) {
		// This base has no sub-formats, so isUsed is false for every property until a subclass
		// returns one.
		return null;
	}

	/**
	 * Whether the sub-format of the property is used.
	 */
	public boolean isUsed(short property) {
		FormatBase f = getFormatObject(property);
		return f != null && f.isAnyUsed();
	}
}
