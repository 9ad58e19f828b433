/*
 * Wraps a DOM NodeList so that each item comes back as an XmlElement, XmlText or XmlNode according
 * to its type.
 */
package com.f1j.xml.dom;

import org.w3c.dom.NodeList;

/**
 * The child nodes of a node.
 */
public class XmlChildren
{
	private final NodeList list;

	XmlChildren(NodeList list)
	{
		this.list = list;
	}

	public int getLength()
	{
		return list.getLength();
	}

	public XmlNode item(int index)
	{
		return XmlNode.wrap(list.item(index));
	}
}
