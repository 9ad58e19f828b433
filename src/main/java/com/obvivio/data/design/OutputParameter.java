/*
 * Models an output parameter that can nest fields. fromXml reads the name through the superclass,
 * then the native type, then each OutputFieldDefinition as a child built with the field flag set.
 * toXml writes the same shape back under the element name that the flag picks. Fields are read by
 * the same code, so they may carry their own RecordDefinition and the tree can nest to any depth.
 */
package com.obvivio.data.design;

import com.obvivio.util.NativeDataType;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * An output parameter, or a field of a table or structure output parameter; m_field picks the
 * element names.
 */
public class OutputParameter extends OdaNamedObject
{
	private NativeDataType m_dataType;
	private final boolean m_field;
	private final List m_recordDefinition = new LinkedList();

	/**
	 * Starts empty, with no data type and no fields until setDataType and addField are called.
	 */
	public OutputParameter(boolean field)
	{
		m_field = field;
	}

	public OutputParameter(Element elem, String dataTypeNs)
	{
		this(elem, dataTypeNs, false);
	}

	private OutputParameter(Element elem, String dataTypeNs, boolean field)
	{
		m_field = field;
		fromXml(elem, dataTypeNs);
	}

	public void fromXml(Element elem, String dataTypeNs)
	{
		// Clearing first lets fromXml be called again on the same object without keeping fields
		// from an earlier read.
		m_recordDefinition.clear();
		super.fromXml(elem);

		XPathEvaluator xpath = new XPathEvaluator(elem);
		m_dataType = new NativeDataType(dataTypeNs, (int)xpath.evalNumberExpr("NativeTypeCode"),
										xpath.evalStringExpr("NativeTypeName"));
		for (Iterator iter = xpath.evalNodeIterator("RecordDefinition/OutputFieldDefinition"); iter.hasNext(); )
			m_recordDefinition.add(new OutputParameter((Element)iter.next(), dataTypeNs, true));
	}

	public DocumentFragment toXml(org.w3c.dom.Document doc)
	{
		Document aDoc = new Document(doc);
		DocumentFragment frag = aDoc.createDocumentFragment();
		Element elem = aDoc.createElement(getRootElementName());
		frag.appendChild(elem);

		elem.appendChild(super.toXml(aDoc));
		// Without a data type, the NativeTypeCode and NativeTypeName elements are left out;
		// RecordDefinition is likewise written only when fields exist.
		if (m_dataType != null)
		{
			elem.appendChild(aDoc.createElement("NativeTypeCode", m_dataType.getCode()));
			elem.appendChild(aDoc.createElement("NativeTypeName", m_dataType.getDisplayName()));
		}

		if (!m_recordDefinition.isEmpty())
		{
			Element child = aDoc.createElement("RecordDefinition");
			elem.appendChild(child);
			for (Iterator iter = getFieldIterator(); iter.hasNext(); )
				child.appendChild(((OutputParameter)iter.next()).toXml(doc));
		}
		return frag;
	}

	public NativeDataType getDataType()
	{
		return m_dataType;
	}

	public void setDataType(NativeDataType dataType)
	{
		m_dataType = dataType;
	}

	public Iterator getFieldIterator()
	{
		return m_recordDefinition.iterator();
	}

	public void addField(OutputParameter field)
	{
		m_recordDefinition.add(field);
	}

	private String getRootElementName()
	{
		// For example, "OutputFieldDefinition" for a field and "OutputParameterDefinition" for a
		// parameter.
		return "Output" + (m_field ? "Field" : "Parameter") + "Definition";
	}
}
