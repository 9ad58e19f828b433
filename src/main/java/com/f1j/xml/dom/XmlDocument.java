package com.f1j.xml.dom;

import org.w3c.dom.Node;

/**
 * A whole XML document: it makes the nodes that are appended to it.
 */
public abstract class XmlDocument extends XmlNode
{
	XmlDocument(Node document)
	{
		super(document);
	}

	/**
	 * The node is made outside the tree; append it to place it.
	 */
	public abstract XmlElement createElement(String name);

	public abstract XmlText createTextNode(String text);

	/**
	 * The document element, or null for an empty document.
	 */
	public abstract XmlNode getRoot();
}
