package com.f1j.data;

/**
 * A color read from text; value holds its RGB value. setText parses the text into value.
 */
public abstract class ColorValue
{
	public int value;

	/**
	 * setText declares no checked exception, so each subclass decides what text that names no
	 * color does.
	 */
	public abstract void setText(String text);
}
