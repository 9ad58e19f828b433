/*
 * Holds the metadata of one result column, read from an XML element by fromXml and written back as
 * a ResultColumn fragment by toXml. Reading resets every field through clear, lets the superclass
 * read its named-object part, then evaluates one child path per field. Writing follows the same
 * order and leaves out strings that are null. Alignment and axis type are looked up in the
 * case-insensitive tables of their enumerated classes, so equals can compare them by reference.
 * compareTo orders columns by position.
 */
package com.obvivio.data.design;

import com.obvivio.util.NativeDataType;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * A class representing the meta-data about a column.
 * 
 */
public class Column extends OdaNamedObject implements Comparable
{
	// Schema fields.
	private int m_position;
	/**
	 * Code and display name of the column's type, qualified by the namespace passed in; clone
	 * copies it so that clones do not share it.
	 */
	private NativeDataType m_nativeType;
	private short m_displayLen;
	private String m_displayFmt;
	private HorizontalAlignment m_horizAlign;
	private String m_heading;
	private String m_helpText;
	private String m_lineage;
	/**
	 * Null when the Axis/AxisType text matches none of the three axis values, because the lookup
	 * table has no entry for it; toXml then writes no Axis element at all.
	 */
	private AxisType m_axisType;
	private boolean m_axisOnColumnLayout;
	
	public Column(Element elem, String dataTypeNs)
	{
		fromXml(elem, dataTypeNs);
	}

	/**
	 * Reads each field of this object from the given element.
	 * 
	 * @param elem -
	 *            <code>Element</code> to read from.
	 * @param dataTypeNs -
	 *            namespace of the native data type.
	 */
	public void fromXml(Element elem, String dataTypeNs)
	{
		// Clearing first lets an existing column be read again without values from an earlier read
		// staying behind.
		clear();
		super.fromXml(elem);
		
		XPathEvaluator xpath = new XPathEvaluator(elem);
		m_position = (int)xpath.evalNumberExpr("Position");
		int typeCode = (int)xpath.evalNumberExpr("NativeTypeCode");
		String typeName = xpath.evalStringExpr("NativeTypeName");
		m_nativeType = new NativeDataType(dataTypeNs, typeCode, typeName);
		// The number is narrowed to int and then to short, so a length above 32767 wraps: 70000
		// becomes 4464.
		m_displayLen = (short)(int)xpath.evalNumberExpr("DisplayLength");
		m_displayFmt = xpath.evalStringExpr("DisplayFormat");
		m_horizAlign = HorizontalAlignment.fromValue(xpath.evalStringExpr("HorizontalAlignment"));
		m_heading = xpath.evalStringExpr("Heading");
		m_helpText = xpath.evalStringExpr("HelpText");
		m_lineage = xpath.evalStringExpr("Lineage");
		// fromValue lowercases its argument, so 'measure' and 'MEASURE' both yield MEASURE.
		m_axisType = AxisType.fromValue(xpath.evalStringExpr("Axis/AxisType"));
		m_axisOnColumnLayout = xpath.evalBooleanExpr("Axis/OnColumnLayout");
	}
	
	public DocumentFragment toXml(org.w3c.dom.Document doc)
	{
		// The wrapper supplies the createElement overloads that take a value and add it as text
		// content.
		Document aDoc = new Document(doc);
		
		DocumentFragment frag = aDoc.createDocumentFragment();
		
		Element elem = aDoc.createElement("ResultColumn");
		frag.appendChild(elem);
		
		// The superclass part comes first inside ResultColumn, followed by the fields that are
		// always written.
		elem.appendChild(super.toXml(aDoc));
		elem.appendChild(aDoc.createElement("Position", getPosition()));
		elem.appendChild(aDoc.createElement("NativeTypeCode", m_nativeType.getCode()));
		elem.appendChild(aDoc.createElement("NativeTypeName", m_nativeType.getDisplayName()));
		elem.appendChild(aDoc.createElement("DisplayLength", getDisplayLength()));
		// Optional text fields are written only when set; an empty string still produces an
		// element, just with no text in it.
		if (m_displayFmt != null)
			elem.appendChild(aDoc.createElement("DisplayFormat", m_displayFmt));
		if (m_horizAlign != null)
			elem.appendChild(aDoc.createElement("HorizontalAlignment", m_horizAlign.getValue()));
		if (m_heading != null)
			elem.appendChild(aDoc.createElement("Heading", m_heading));
		if (m_helpText != null)
			elem.appendChild(aDoc.createElement("HelpText", m_helpText));
		if (m_lineage != null)
			elem.appendChild(aDoc.createElement("Lineage", m_lineage));
		// OnColumnLayout is nested under Axis, so it is written only when an axis type is present,
		// whatever its own value.
		if (m_axisType != null)
		{
			Element child = aDoc.createElement("Axis");
			elem.appendChild(child);
			child.appendChild(aDoc.createElement("AxisType", getAxisType().getValue()));
			child.appendChild(aDoc.createElement("OnColumnLayout", isAxisOnColumnLayout()));
		}
		
		return frag;
	}
	
	public int getPosition()
	{
		return m_position;
	}
	
	public NativeDataType getNativeDataType()
	{
		return m_nativeType;
	}
	
	public short getDisplayLength()
	{
		return m_displayLen;
	}
	
	public String getDisplayFormat()
	{
		return m_displayFmt;
	}
	
	public HorizontalAlignment getHorizontalAlignment()
	{
		return m_horizAlign;
	}
	
	public String getHeading()
	{
		return m_heading;
	}
	
	public String getHelpText()
	{
		return m_helpText;
	}
	
	public String getLineage()
	{
		return m_lineage;
	}
	
	public AxisType getAxisType()
	{
		return m_axisType;
	}
	
	public boolean isAxisOnColumnLayout()
	{
		return m_axisOnColumnLayout;
	}

	/**
	 * Tests this <code>Column</code> object with the one given for
	 * equality.
	 * 
	 * @param that -
	 *            <code>Object</code> to compare against.
	 * @return '<code>true</code>' if equal; or <br>
	 *         '<code>false</code>' otherwise.
	 */
	public boolean equals(Object that)
	{
		boolean stat = that instanceof Column;
		if (stat == false)
			return false;
		
		Column column = (Column)that;
		stat = super.equals(that);
		stat = stat && (m_position == column.m_position);
		stat = stat && m_nativeType.equals(column.m_nativeType);
		stat = stat && (m_displayLen == column.m_displayLen);
		stat = stat && (m_displayFmt == null ? column.m_displayFmt == null : 
						m_displayFmt.equals(column.m_displayFmt));
		stat = stat && (m_heading == null ? column.m_heading == null : 
						m_heading.equals(column.m_heading));
		stat = stat && (m_helpText == null ? column.m_helpText == null : 
						m_helpText.equals(column.m_helpText));
		stat = stat && (m_lineage == null ? column.m_lineage == null : 
						m_lineage.equals(column.m_lineage));
		// Reference comparison is enough because each alignment and axis type exists as a single
		// instance made by its class's private constructor.
		stat = stat && (m_horizAlign == column.m_horizAlign);
		stat = stat && (m_axisType == column.m_axisType);
		stat = stat && (m_axisOnColumnLayout == column.m_axisOnColumnLayout);
		
		return stat;
	}
	
	public Object clone()
	{
		// Strings and the enumerated values are immutable and can be shared; only the native data
		// type is copied here.
		Column column = (Column)super.clone();
		column.m_nativeType = (NativeDataType)m_nativeType.clone();
		
		return column;
	}

	/**
	 * Compares this <code>Column</code> object with the specified
	 * object for order by position.
	 * 
	 * @param obj -
	 *            object to be compared.
	 * @return a negative value, zero or a positive value if this object is
	 *         less than, equal to, or greater than the specified object.
	 */
	public int compareTo(Object obj)
	{
		Column column = (Column)obj;
		
		// Positive when this column comes later: position 5 against position 2 gives 3.
		return getPosition() - column.getPosition();
	}

	/**
	 * Clears this object.
	 *  
	 */
	private void clear()
	{
		m_position = -1;
		m_nativeType = null;
		m_displayLen = -1;
		m_displayFmt = null;
		m_horizAlign = null;
		m_heading = null;
		m_helpText = null;
		m_lineage = null;
		m_axisType = null;
		// clear is called only from fromXml, which assigns every field right after, so these
		// defaults remain only if reading fails partway.
		m_axisOnColumnLayout = true;
	}
}
