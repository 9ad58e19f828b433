/*
 * Adapts an ordered-node-iterator XPathResult to java.util.Iterator by reading one node ahead, so
 * hasNext only checks whether that node exists.
 */
package com.obvivio.data.design;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Node;
import org.w3c.dom.xpath.XPathResult;

final class XPathResultIterator
	implements Iterator
{
	private final XPathResult result;
	private Node currentNode;

	XPathResultIterator(XPathResult result)
	{
		if (result == null)
			throw new IllegalArgumentException();

		this.result = result;
		advance();
	}

	public void remove()
	{
		throw new UnsupportedOperationException();
	}

	public boolean hasNext()
	{
		return currentNode != null;
	}

	public Object next()
	{
		if (!hasNext())
			throw new NoSuchElementException();

		Node node = currentNode;
		advance();
		return node;
	}

	private void advance()
	{
		currentNode = null;

		// If the document changed since evaluation, iteration ends here instead of letting
		// iterateNext throw.
		if (!result.getInvalidIteratorState())
			currentNode = result.iterateNext();
	}
}
