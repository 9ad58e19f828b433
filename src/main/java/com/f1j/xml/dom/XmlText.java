package com.f1j.xml.dom;

/**
 * A text node.
 */
public class XmlText extends XmlNode
{
	XmlText(org.w3c.dom.Text text)
	{
		// wrap also uses this class for CDATA sections.
		super(text);
	}
}
