/*
 * Wraps an empty JDK DOM document in XmlDocumentImpl and builds a chart element with one format
 * child carrying typed attributes and text. It then reads the tree back through the XmlNode
 * interface.
 */
package com.f1j.xml.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

public class XmlDocumentImplTest
{
	/** Elements built through the document read back by name, attribute and text. */
	@Test
	public void buildAndReadBack() throws Exception
	{
		XmlDocumentImpl document = new XmlDocumentImpl(DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument());
		XmlElement chart = document.createElement("chart");
		document.appendChild(chart);
		XmlElement format = document.createElement("format");
		assertNull(format.getFirstChild());
		chart.appendChild(format);
		format.setIntAttribute("size", 12);
		format.setBooleanAttribute("bold", true);
		format.setDoubleAttribute("scale", 1.5e-7);
		format.appendChild(document.createTextNode("x<y"));

		XmlNode root = document.getRoot();
		assertEquals("chart", root.getNodeName());
		XmlChildren children = root.getChildNodes();
		assertEquals(1, children.getLength());
		XmlNode child = children.item(0);
		assertTrue(child.isElement());
		assertEquals("12", child.getAttribute("size"));
		assertEquals("true", child.getAttribute("bold"));
		// The double is written in plain decimal, not in the exponent form of 1.5e-7.
		assertEquals("0.00000015", child.getAttribute("scale"));
		// An absent attribute reads as the empty string, not null.
		assertEquals("", child.getAttribute("missing"));
		// The raw text x<y comes back unchanged from getText.
		assertEquals("x<y", child.getText());
	}
}
