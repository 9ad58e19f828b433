package com.f1j.data;

import com.f1j.spreadsheet.CellFormatState;
import com.f1j.spreadsheet.ConditionalFormat;
import com.f1j.spreadsheet.FormatRecord;
import com.quavivan.paint.Palette;
import com.quavivan.util.Group;

import org.w3c.dom.Element;

/**
 * Writes styles and conditions into the elements of an XML data range document, in the
 * attributes AttributeReader reads back.
 */
public final class XmlStyleWriter
{
	private XmlStyleWriter()
	{
	}

	/**
	 * The parts the format record sets: its number format (format) and fill pattern (pattern).
	 */
	public static void writeStyle(Group group, FormatRecord style, Element element, Palette palette)
	{
		// Only parts flagged in usedParts become attributes; a part the record leaves unset gets
		// none, rather than a default value.
		if ((style.usedParts & FormatRecord.NUMBER_FORMAT) != 0)
			element.setAttribute("format", String.valueOf(style.formatIndex));
		if ((style.usedParts & FormatRecord.PATTERN) != 0)
			element.setAttribute("pattern", String.valueOf(style.pattern));
	}

	/**
	 * The parts the cell format sets itself: its number format (format) and fill pattern (pattern).
	 */
	public static void writeStyle(Group group, CellFormatState style, Element element, Palette palette)
	{
		// A part this format only inherits is not written.
		if (style.numberSet)
			element.setAttribute("format", String.valueOf(style.numberFormatIndex));
		if (style.fillSet)
			element.setAttribute("pattern", String.valueOf(style.pattern));
	}

	/**
	 * The condition's type, operator, formulas and the number format it gives.
	 */
	public static void writeCondition(ConditionalFormat condition, Element element)
	{
		element.setAttribute("type", String.valueOf(condition.type));
		element.setAttribute("operator", String.valueOf(condition.operator));
		// A formula with no text gets no attribute rather than an empty one.
		if (condition.m_formula1.text != null)
			element.setAttribute("formula1", condition.m_formula1.text);
		if (condition.m_formula2.text != null)
			element.setAttribute("formula2", condition.m_formula2.text);
		// Index 0 is General, so a condition without a format of its own, or with General, writes
		// no format.
		if (condition.format != null && condition.format.getNumberFormatIndex() != 0)
			element.setAttribute("format", String.valueOf(condition.format.getNumberFormatIndex()));
	}
}
