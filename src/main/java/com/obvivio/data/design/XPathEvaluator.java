/*
 * Runs XPath expressions against a settable DOM context node and converts the results into
 * strings, numbers, booleans, elements, string arrays, property sets or node iterators. Every
 * typed method goes through eval, which needs a context node and gets a DOM XPath evaluator from
 * the node's owner document or by loading an implementation class by name. evalStringArray and
 * evalProperties move the context node onto each match and put the old one back afterwards.
 */
package com.obvivio.data.design;

import com.obvivio.util.OrderedProperties;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.xpath.XPathResult;

public final class XPathEvaluator
{
	/**
	 * Passed back into the next evaluate call as the result to reuse; cleared whenever an iterator
	 * takes it over.
	 */
	private XPathResult m_xPathResult = null;
	private Node m_contextNode = null;

	public XPathEvaluator()
	{
	}

	public XPathEvaluator(Node contextNode)
	{
		this();
		setContextNode(contextNode);
	}

	public void setContextNode(Node contextNode)
	{
		m_contextNode = contextNode;
	}

	public Node getContextNode()
	{
		return m_contextNode;
	}

	public Iterator evalNodeIterator(String expression)
	{
		eval(expression, XPathResult.ORDERED_NODE_ITERATOR_TYPE);

		XPathResultIterator iterator = new XPathResultIterator(m_xPathResult);
		// Cleared so a later eval does not hand this result back for reuse while the iterator is
		// still reading from it.
		m_xPathResult = null;

		return iterator;
	}

	public String evalStringExpr(String expression)
	{
		eval(expression, XPathResult.STRING_TYPE);
		return m_xPathResult.getStringValue();
	}

	public String evalStringElementValueExpr(String expression)
	{
		String s = null;

		// Evaluates the expression twice, first to check that it selects an element and then for
		// its string value; a missing or non-element first match gives null.
		if (evalElementExpr(expression) != null)
			s = evalStringExpr(expression);

		return s;
	}

	public boolean evalBooleanExpr(String expression)
	{
		String s = evalStringExpr(expression);
		// Only the text "true", in any letter case, gives true, so "1" or "yes" give false.
		return Boolean.valueOf(s).booleanValue();
	}

	public String[] evalStringArray(String expression)
	{
		Node oldContextNode = getContextNode();

		List list = new LinkedList();
		// For expression "Items" this selects the String children of Items and collects each one's
		// string value; no matches give null, not an empty array.
		Iterator iterator =
			evalNodeIterator(expression + "/" + "String");

		while (iterator.hasNext())
		{
			setContextNode((Node)iterator.next());
			list.add(evalStringExpr("."));
		}

		setContextNode(oldContextNode);

		return list.isEmpty() ? null : (String[]) list.toArray(new String[list.size()]);
	}

	public double evalNumberExpr(String expression)
	{
		eval(expression, XPathResult.NUMBER_TYPE);
		return m_xPathResult.getNumberValue();
	}

	public Node evalSingleNodeExpr(String expression)
	{
		eval(expression, XPathResult.FIRST_ORDERED_NODE_TYPE);
		return m_xPathResult.getSingleNodeValue();
	}

	public Element evalElementExpr(String expression)
	{
		Element element = null;

		Node node = evalSingleNodeExpr(expression);

		if (node != null && node.getNodeType() == Node.ELEMENT_NODE)
			element = (Element) node;

		return element;
	}

	public Properties evalProperties(String expression)
	{
		Node oldContextNode = getContextNode();

		Properties properties = new OrderedProperties();
		// Each Property child contributes the text of its Name child as key and of its Value child
		// as value; no matches give an empty set rather than null.
		Iterator iterator =
			evalNodeIterator(expression + "/" + "Property");

		while (iterator.hasNext())
		{
			setContextNode((Node) iterator.next());

			properties.put(
				evalStringExpr("Name"), evalStringExpr("Value"));
		}

		setContextNode(oldContextNode);

		return properties;
	}

	private void eval(String expression, short type)
	{
		if (m_contextNode == null)
			throw new IllegalStateException("setContextNode needs to be called before eval");

		m_xPathResult = (XPathResult)
			getXPathEvaluator().evaluate(
				expression, m_contextNode, null, type, m_xPathResult);
	}

	private org.w3c.dom.xpath.XPathEvaluator getXPathEvaluator()
	{
		org.w3c.dom.xpath.XPathEvaluator evaluator = null;

		org.w3c.dom.Document ownerDocument = m_contextNode.getOwnerDocument();

		// A Document as context node has no owner document, so it takes the reflective path.
		if (ownerDocument instanceof org.w3c.dom.xpath.XPathEvaluator)
			evaluator = (org.w3c.dom.xpath.XPathEvaluator) ownerDocument;
		else
		{
			try
			{
				evaluator = (org.w3c.dom.xpath.XPathEvaluator)
					Class.forName("org.apache.xpath.domapi.XPathEvaluatorImpl").newInstance();
			}
			catch (ClassNotFoundException e)
			{
			}
			catch (IllegalAccessException e)
			{
			}
			catch (InstantiationException e)
			{
			}
		}

		return evaluator;
	}
}
