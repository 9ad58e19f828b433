package com.f1j.xml;

import com.quavivan.util.F1Exception;

/**
 * Writes an XML document element by element. Attributes belong to the element started last
 * and must come before its text and children.
 */
public abstract class XmlWriter
{
	public abstract void startDocument() throws F1Exception;

	public abstract void endDocument() throws F1Exception;

	public abstract void startElement(String name) throws F1Exception;

	/**
	 * On the text writer this fails once text or a child has closed the start tag.
	 */
	public abstract void attribute(String name, String value) throws F1Exception;

	public abstract void text(String text) throws F1Exception;

	/**
	 * Ends the element started last.
	 */
	public abstract void endElement() throws F1Exception;
}
