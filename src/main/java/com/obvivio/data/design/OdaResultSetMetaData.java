/*
 * Reads a result set's name and columns from its XML element and keeps the columns sorted by their
 * natural order. It writes them back as a fragment holding Name and ResultColumns.
 */
package com.obvivio.data.design;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * The meta-data of a result set: its name and its columns in position order.
 */
public class OdaResultSetMetaData implements Cloneable
{
	private String m_name;
	private List m_columns = new LinkedList();

	public OdaResultSetMetaData(Element elem, String dataTypeNs)
	{
		// A null element leaves the name null and the column list empty, so toXml then writes only
		// an empty ResultColumns element.
		if (elem == null)
			return;
		XPathEvaluator xpath = new XPathEvaluator(elem);
		m_name = xpath.evalStringExpr("Name");
		for (Iterator iter = xpath.evalNodeIterator("ResultColumns/ResultColumn"); iter.hasNext(); )
			m_columns.add(new Column((Element)iter.next(), dataTypeNs));
		// Sorting relies on Column being Comparable; getColumnIterator, toXml and clone all see
		// this order, not document order.
		Collections.sort(m_columns);
	}

	public String getName()
	{
		return m_name;
	}

	public Iterator getColumnIterator()
	{
		return m_columns.iterator();
	}

	public DocumentFragment toXml(org.w3c.dom.Document doc)
	{
		Document aDoc = new Document(doc);
		DocumentFragment frag = aDoc.createDocumentFragment();
		if (m_name != null)
			frag.appendChild(aDoc.createElement("Name", m_name));
		Element elem = aDoc.createElement("ResultColumns");
		frag.appendChild(elem);
		for (Iterator iter = getColumnIterator(); iter.hasNext(); )
			elem.appendChild(((Column)iter.next()).toXml(doc));
		return frag;
	}

	public Object clone()
	{
		try
		{
			OdaResultSetMetaData copy = (OdaResultSetMetaData)super.clone();
			// super.clone copies only the list reference, so a fresh list of cloned columns keeps
			// the copy's columns apart from this object's.
			copy.m_columns = new LinkedList();
			for (Iterator iter = getColumnIterator(); iter.hasNext(); )
				copy.m_columns.add(((Column)iter.next()).clone());
			return copy;
		}
		catch (CloneNotSupportedException ex)
		{
			throw new InternalError();
		}
	}
}
