package com.f1j.xml;

import com.f1j.xml.parsers.XmlParser;
import com.f1j.xml.xslt.XmlTransformer;

/**
 * Makes the parser that builds a document and the transformer that writes it out.
 */
public class XmlTransformerFactory
{
	public XmlTransformer createTransformer()
	{
		return new XmlTransformer();
	}

	public XmlParser createParser()
	{
		// Always non-validating, unlike XmlParserFactory, which takes the choice.
		return new XmlParser(false);
	}
}
