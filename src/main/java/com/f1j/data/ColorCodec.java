package com.f1j.data;

import com.quavivan.util.ColorNames;

/**
 * Colors as HTML writes them: "#rrggbb" (the "#" may be left out) or a color name.
 */
public final class ColorCodec
{
	private ColorCodec()
	{
	}

	/**
	 * The RGB value (red in bits 16-23) the text gives.
	 */
	public static int parse(String text) throws ColorParseException
	{
		String s = text.trim();
		// Names are tried before hex, so a name always wins. The value -1 means there is no such
		// name.
		int named = ColorNames.getInstance().getValue(s);
		if (named != -1)
			return named;
		if (s.startsWith("#"))
			s = s.substring(1);
		if (s.length() != 6)
			throw new ColorParseException(text);
		try
		{
			return Integer.parseInt(s, 16);
		}
		catch (NumberFormatException e)
		{
			throw new ColorParseException(text);
		}
	}

	/**
	 * "#rrggbb" for the RGB value.
	 */
	public static String format(int rgb)
	{
		String hex = Integer.toHexString(rgb & 0xFFFFFF);
		// Pads with zeros to six digits: 0xFF gives "ff", which becomes "#0000ff". The mask drops
		// bits 24-31, so no more than six digits are written.
		return "#000000".substring(0, 7 - hex.length()) + hex;
	}
}
