package com.f1j.data;

import com.f1j.spreadsheet.ConditionalFormat;
import com.quavivan.paint.FontFormatImpl;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the attributes of the elements of an XML data range document. Each typed reader keeps
 * the value of the attribute it read last.
 */
public class AttributeReader
{
	/**
	 * The three readers are shared, and each read overwrites its value, so use a value before the
	 * next read of the same type. readStyle reads intAttr three times.
	 */
	public final IntAttribute intAttr = new IntAttribute();
	public final StringAttribute stringAttr = new StringAttribute();
	public final BooleanAttribute boolAttr = new BooleanAttribute();

	public static class IntAttribute
	{
		public int value;

		/**
		 * True when the element has the attribute as a whole number; value then holds it.
		 */
		public boolean read(Element element, String name)
		{
			// DOM getAttribute gives "" for a missing attribute, so a missing and an empty
			// attribute both return false. In that case value keeps the last number read.
			String text = element.getAttribute(name);
			if (text.length() == 0)
				return false;
			try
			{
				// The text is trimmed first, so " 12 " reads as 12. If it is not a number, value
				// keeps its previous content.
				value = Integer.parseInt(text.trim());
				return true;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}
	}

	public static class StringAttribute
	{
		public String value;

		/**
		 * True when the element has the attribute; value then holds its text.
		 */
		public boolean read(Element element, String name)
		{
			// hasAttribute tells a missing attribute from an empty one, so an empty attribute
			// returns true with value "".
			if (!element.hasAttribute(name))
				return false;
			value = element.getAttribute(name);
			return true;
		}
	}

	public static class BooleanAttribute
	{
		public boolean value;

		/**
		 * True when the element has the attribute as true/false (or 1/0); value then holds it.
		 */
		public boolean read(Element element, String name)
		{
			// A missing attribute reads as "" and returns false. Case is ignored, so "TRUE" is
			// accepted, but any other word is rejected.
			String text = element.getAttribute(name).trim();
			if (text.equalsIgnoreCase("true") || text.equals("1"))
				value = true;
			else if (text.equalsIgnoreCase("false") || text.equals("0"))
				value = false;
			else
				return false;
			return true;
		}
	}

	/**
	 * Fills the style from the element's attributes: font (name), size (points), bold, italic,
	 * format (index of the number format) and pattern (fill pattern code).
	 */
	public void readStyle(StyleFormat style, Element element)
	{
		FontFormatImpl font = style.getFontFormat();
		if (stringAttr.read(element, "font"))
			font.setName(stringAttr.value);
		if (intAttr.read(element, "size"))
			font.setSizeTwips(intAttr.value * 20);
		if (boolAttr.read(element, "bold"))
			font.setBold(boolAttr.value);
		if (boolAttr.read(element, "italic"))
			font.setItalic(boolAttr.value);
		if (intAttr.read(element, "format"))
			style.number().setFormatIndex(intAttr.value);
		if (intAttr.read(element, "pattern"))
			style.setPattern((short) intAttr.value);
	}

	/**
	 * Reads the children of the element named childName, up to as many as the array holds, into
	 * the conditions: type, operator, formula1, formula2 and the style the condition gives.
	 * Returns how many were read.
	 */
	public int readConditions(ConditionalFormat[] conditions, Element element, String childName)
	{
		int n = 0;
		// Reading stops when the array is full, and any further matching children are ignored.
		// Every entry of the array must be non-null.
		for (Node child = element.getFirstChild(); child != null && n < conditions.length; child = child.getNextSibling())
		{
			if (!(child instanceof Element) || !child.getNodeName().equals(childName))
				continue;
			Element e = (Element) child;
			// Only elements with the child name take a slot, so text nodes and other elements use
			// none.
			ConditionalFormat condition = conditions[n++];
			if (intAttr.read(e, "type"))
				condition.type = (short) intAttr.value;
			if (intAttr.read(e, "operator"))
				condition.operator = (short) intAttr.value;
			if (stringAttr.read(e, "formula1"))
				condition.m_formula1.text = stringAttr.value;
			if (stringAttr.read(e, "formula2"))
				condition.m_formula2.text = stringAttr.value;
			// Each condition gets a fresh style, initialized before the attributes are read.
			// Anything the element leaves out therefore has the initial value, not that of an
			// earlier condition.
			StyleFormat style = new StyleFormat(condition.getBookImpl());
			style.init();
			readStyle(style, e);
			condition.format = style;
		}
		return n;
	}
}
