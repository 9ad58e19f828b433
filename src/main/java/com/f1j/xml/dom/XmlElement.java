package com.f1j.xml.dom;

import org.w3c.dom.Element;

import java.math.BigDecimal;

/**
 * An element; typed attribute values are written as text the reader parses back.
 */
public class XmlElement extends XmlNode
{
	XmlElement(Element element)
	{
		super(element);
	}

	public void setAttribute2(String name, String value)
	{
		((Element) node).setAttribute(name, value);
	}

	public void setBooleanAttribute(String name, boolean value)
	{
		setAttribute2(name, value ? "true" : "false");
	}

	public void setIntAttribute(String name, int value)
	{
		setAttribute2(name, Integer.toString(value));
	}

	/**
	 * Written in plain notation, without an exponent.
	 */
	public void setDoubleAttribute(String name, double value)
	{
		// NaN and the infinities are written as Double.toString gives them, since BigDecimal
		// cannot take them. Going through Double.toString keeps the shortest form: 1.0E10 gives
		// 10000000000, and 2.50 gives 2.5.
		if (Double.isNaN(value) || Double.isInfinite(value))
			setAttribute2(name, Double.toString(value));
		else
			setAttribute2(name, new BigDecimal(Double.toString(value)).stripTrailingZeros().toPlainString());
	}
}
