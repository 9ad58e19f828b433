package com.f1j.xml;

import com.quavivan.util.F1Exception;

/**
 * Receives the parts of an XML document in order as it is parsed. Element and attribute names
 * are handed over interned, so they may be compared with ==. The attributes of an element follow
 * its startElement call.
 */
public interface SaxMetaDataHandler
{
	public void startDocument() throws F1Exception;

	public void startElement(String name) throws F1Exception;

	public void attribute(String name, String value) throws F1Exception;

	/**
	 * The text between two tags arrives in one call, whitespace included.
	 */
	public void characters(String text) throws F1Exception;

	/**
	 * No name is passed, so the handler matches the end to the latest open startElement itself.
	 */
	public void endElement() throws F1Exception;

	public void endDocument() throws F1Exception;
}
