/*
 * Writes a small document through XmlTextWriter into a string and parses it back with XmlParser.
 * The handler records each event as text, so a single string comparison checks the element
 * nesting, the escaping of quote, angle and ampersand characters, and the unescaped values
 * delivered back.
 */
package com.f1j.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.f1j.xml.parsers.XmlParser;
import com.quavivan.util.F1Exception;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;

import org.junit.Test;

public class XmlTextWriterTest
{
	/** Written XML parses back: elements, escaped attributes and text, names handed over interned. */
	@Test
	public void writtenDocumentParsesBack() throws Exception
	{
		StringWriter out = new StringWriter();
		XmlWriter writer = new XmlTextWriter(out, true);
		writer.startDocument();
		writer.startElement("rsml");
		writer.attribute("version", "a\"<b>");
		writer.startElement("field");
		writer.text("x & y");
		writer.endElement();
		writer.endDocument();

		final StringBuilder seen = new StringBuilder();
		final String[] names = new String[1];
		new XmlParser(false).parse(new SaxMetaDataHandler()
		{
			public void startDocument()
			{
			}

			public void startElement(String name)
			{
				// Keeps only the first element name. assertSame below compares it with an interned
				// literal, so it passes only if the parser hands over the same string object.
				if (names[0] == null)
					names[0] = name;
				seen.append('<').append(name);
			}

			public void attribute(String name, String value)
			{
				seen.append(' ').append(name).append('=').append(value);
			}

			public void characters(String text)
			{
				// Text that is only whitespace is skipped, so the comparison sees real content
				// alone.
				if (text.trim().length() > 0)
					seen.append('[').append(text).append(']');
			}

			public void endElement()
			{
				seen.append('/');
			}

			public void endDocument() throws F1Exception
			{
			}
		}, new ByteArrayInputStream(out.toString().getBytes("UTF-8")));
		assertEquals("<rsml version=a\"<b><field[x & y]//", seen.toString());
		assertSame("rsml", names[0]);
	}
}
