/*
 * Adapts a DOM NodeList to the Enumeration interface with a cursor index.
 */
package com.f1j.xml.dom;

import org.w3c.dom.NodeList;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the nodes of a NodeList in order.
 */
public class NodeListEnumeration implements Enumeration
{
	private final NodeList list;
	private int index;

	public NodeListEnumeration(NodeList list)
	{
		this.list = list;
	}

	public boolean hasMoreElements()
	{
		return index < list.getLength();
	}

	public Object nextElement()
	{
		// The length is read on each call, so a live list that shrinks ends the walk early.
		if (index >= list.getLength())
			throw new NoSuchElementException();
		return list.item(index++);
	}
}
