package com.f1j.xml.dom;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A node of an XML document.
 */
public class XmlNode
{
	final Node node;

	XmlNode(Node node)
	{
		this.node = node;
	}

	static XmlNode wrap(Node node)
	{
		if (node == null)
			return null;
		// Elements and text, CDATA included, get their own wrapper class; other nodes get a plain
		// XmlNode. Null stays null.
		switch (node.getNodeType())
		{
		case Node.ELEMENT_NODE:
			return new XmlElement((Element) node);
		case Node.TEXT_NODE:
		case Node.CDATA_SECTION_NODE:
			return new XmlText((org.w3c.dom.Text) node);
		default:
			return new XmlNode(node);
		}
	}

	public Node getNode()
	{
		return node;
	}

	public XmlNode appendChild(XmlNode child)
	{
		// The child must belong to this node's document. It is returned for chaining.
		node.appendChild(child.node);
		return child;
	}

	public XmlNode getFirstChild()
	{
		return wrap(node.getFirstChild());
	}

	public XmlChildren getChildNodes()
	{
		return new XmlChildren(node.getChildNodes());
	}

	public String getNodeName()
	{
		return node.getNodeName();
	}

	/**
	 * The attribute's value, or "" when the node has no such attribute.
	 */
	public String getAttribute(String name)
	{
		// A missing attribute and an empty one both give "".
		return node instanceof Element ? ((Element) node).getAttribute(name) : "";
	}

	/**
	 * The text held by this node and its descendants.
	 */
	public String getText()
	{
		String text = node.getTextContent();
		// getTextContent gives null for a document node.
		return text == null ? "" : text;
	}

	public boolean isElement()
	{
		return node.getNodeType() == Node.ELEMENT_NODE;
	}
}
