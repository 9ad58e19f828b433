/*
 * Hands out a new XmlParser on each call, all using the validating flag fixed at construction.
 */
package com.f1j.xml;

import com.f1j.xml.parsers.XmlParser;

/**
 * Makes parsers, validating or not.
 */
public class XmlParserFactory
{
	private final boolean validating;

	public XmlParserFactory(boolean validating)
	{
		this.validating = validating;
	}

	public XmlParser createParser()
	{
		return new XmlParser(validating);
	}
}
