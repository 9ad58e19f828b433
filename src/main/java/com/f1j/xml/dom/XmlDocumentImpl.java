/*
 * Implements XmlDocument over a W3C DOM Document kept in the inherited node field, which
 * getDocument casts back.
 */
package com.f1j.xml.dom;

import org.w3c.dom.Document;

/**
 * XmlDocument on a W3C DOM document.
 */
public class XmlDocumentImpl extends XmlDocument
{
	public XmlDocumentImpl(Document document)
	{
		super(document);
	}

	public Document getDocument()
	{
		return (Document) node;
	}

	/**
	 * The new node belongs to this document but stays outside the tree until it is appended.
	 */
	public XmlElement createElement(String name)
	{
		return new XmlElement(getDocument().createElement(name));
	}

	public XmlText createTextNode(String text)
	{
		return new XmlText(getDocument().createTextNode(text));
	}

	public XmlNode getRoot()
	{
		return XmlNode.wrap(getDocument().getDocumentElement());
	}
}
