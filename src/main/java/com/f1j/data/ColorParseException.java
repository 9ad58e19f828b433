package com.f1j.data;

/**
 * Text that names no color.
 */
public class ColorParseException extends Exception
{
	public ColorParseException(String text)
	{
		// The message is the text as given, before trimming or removing "#".
		super(text);
	}
}
