/*
 * Holds one input parameter, or one field of a table or structure parameter, read from XML by
 * fromXml and written back by toXml. The final field flag picks the element names. A parameter
 * uses InputParameterDefinition and ControlType and carries a Group; a field uses
 * InputFieldDefinition and FieldControlType and has no group. When the data type is a table or
 * structure, each RecordDefinition/InputFieldDefinition child becomes a nested field object, read
 * and written recursively.
 */
package com.obvivio.data.design;

import com.obvivio.util.AcDataType;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

public class InputParameter extends OdaNamedObject
{
	private String m_group;
	private AcDataType m_dataType;
	private boolean m_required;
	private boolean m_pwd;
	private boolean m_hidden;
	private String[] m_selectList;
	private ControlType m_ctlType;
	private String m_defaultValue;
	private final boolean m_field;
	/**
	 * Nested fields in document order; the list is final and only emptied by clear, so the same
	 * list object is kept across reads.
	 */
	private final List m_recordDefinition = new LinkedList();
	
	/**
	 * Creates an object without reading any XML; its values are set afterwards through the
	 * setters.
	 */
	public InputParameter(boolean field)
	{
		m_field = field;
	}

	public InputParameter(Element elem)
	{
		this(elem, false);
	}

	/**
	 * Private so that only fromXml creates field objects from XML; the flag is set before reading
	 * because the control type element name depends on it.
	 */
	private InputParameter(Element elem, boolean field)
	{
		m_field = field;
		fromXml(elem);
	}
	
	public void fromXml(Element elem)
	{
		clear();
		super.fromXml(elem);
		
		XPathEvaluator xpath = new XPathEvaluator(elem);
		// Fields never have a group, so it stays null and toXml writes none.
		m_group = (m_field ? null : xpath.evalStringElementValueExpr("Group")); 
		m_dataType = AcDataType.get(xpath.evalStringExpr("DataType"));
		m_required = xpath.evalBooleanExpr("IsRequired");
		m_pwd = xpath.evalBooleanExpr("IsPassword");
		m_hidden = xpath.evalBooleanExpr("IsHidden");
		m_selectList = xpath.evalStringArray("SelectValueList");
		// Control type text that matches no known value gives null, and toXml then leaves out the
		// element.
		m_ctlType = ControlType.fromValue(xpath.evalStringExpr(getControlTypeElementName()));
		m_defaultValue = xpath.evalStringElementValueExpr("DefaultValue");
		
		// A field whose own type is a table or structure reads its own nested fields the same way.
		if (m_dataType.isTableOrStructure())
		{
			for (Iterator iter = xpath.evalNodeIterator("RecordDefinition/InputFieldDefinition"); iter.hasNext(); )
				m_recordDefinition.add(new InputParameter((Element)iter.next(), true));		
		}
	}
	
	public DocumentFragment toXml(org.w3c.dom.Document doc)
	{
		Document aDoc = new Document(doc);
		DocumentFragment frag = aDoc.createDocumentFragment();
		Element elem = aDoc.createElement(getRootElementName());
		frag.appendChild(elem);
		
		elem.appendChild(super.toXml(aDoc));
		
		// An empty group is treated like a missing one and is not written.
		if (m_group != null && m_group.length() > 0)
			elem.appendChild(aDoc.createElement("Group", m_group));
		
		elem.appendChild(aDoc.createElement("DataType", getDataType().getValue()));
		if (m_defaultValue != null)
			elem.appendChild(aDoc.createElement("DefaultValue", m_defaultValue));
		elem.appendChild(aDoc.createElement("IsRequired", isRequired()));
		elem.appendChild(aDoc.createElement("IsPassword", isPassword()));
		elem.appendChild(aDoc.createElement("IsHidden", isHidden()));
		
		if (m_selectList != null && m_selectList.length > 0)
			elem.appendChild(aDoc.createElement("SelectValueList", m_selectList));
		
		ControlType controlType = getControlType();
		if (controlType != null)
			elem.appendChild(aDoc.createElement(getControlTypeElementName(), controlType.getValue()));
		
		if (m_dataType.isTableOrStructure())
		{
			Element child = aDoc.createElement("RecordDefinition");
			elem.appendChild(child);
			
			// Each field writes with its own flag, so a field built with true appears as
			// InputFieldDefinition.
			for (Iterator iter = getFieldIterator(); iter.hasNext(); )
				child.appendChild(((InputParameter)iter.next()).toXml(doc));
		}
		
		return frag;
	}
	
	public String getGroup()
	{
		return m_group;
	}
	
	public AcDataType getDataType()
	{
		return m_dataType;
	}
	
	public boolean isRequired()
	{
		return m_required;
	}
	
	public boolean isPassword()
	{
		return m_pwd;
	}
	
	public boolean isHidden()
	{
		return m_hidden;
	}
	
	public String[] getSelectList()
	{
		// Returns a copy, so callers cannot change the stored list.
		return m_selectList != null ? m_selectList.clone() : null;
	}
	
	public ControlType getControlType()
	{
		return m_ctlType;
	}
	
	public String getDefaultValue()
	{
		return m_defaultValue;
	}
	
	public Iterator getFieldIterator()
	{
		// The iterator walks the internal list directly, so calling its remove drops a field from
		// this parameter.
		return m_recordDefinition.iterator();
	}
	
	public int getFieldCount()
	{
		return m_recordDefinition.size();
	}
	
	private String getControlTypeElementName()
	{
		return new StringBuffer().append(m_field ? "Field" : "").append("ControlType").toString();		
	}
	
	private String getRootElementName()
	{
		return new StringBuffer().append("Input").append(m_field ? "Field" : "Parameter").append("Definition").toString();				
	}
	
	private void clear()
	{
		m_group = null;
		m_dataType = null;
		m_required = false;
		m_pwd = false;
		m_hidden = false;
		m_selectList = null;
		m_ctlType = null;
		m_defaultValue = null;
		m_recordDefinition.clear();
	}

	public void setType(AcDataType type)
	{
		m_dataType = type;
	}
	
	public void addField(InputParameter field)
	{
		m_recordDefinition.add(field);
	}

	public void setGroup(String group)
	{
		m_group = group;
	}

	public void setRequired(boolean required)
	{
		m_required = required;
	}

	public void setPassword(boolean pwd)
	{
		m_pwd = pwd;
	}

	public void setHidden(boolean hidden)
	{
		m_hidden = hidden;
	}

	public void setDefaultValue(String defaultValue)
	{
		m_defaultValue = defaultValue;
	}

	public void setSelectList(String[] selectList)
	{
		// An empty array is stored as null, so toXml writes no SelectValueList; a non-empty array
		// is kept as given, not copied.
		m_selectList = (selectList != null && selectList.length > 0 ? selectList : null);
	}

	public void setControlType(ControlType ctlType)
	{
		m_ctlType = ctlType;
	}
}
