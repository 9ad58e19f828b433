package com.obvivio.ers.util;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * An object created by a parameter.  This class is used to group a list of
 * values into a list or group of radio buttons.
 */
public final class AcReportParameterSelectionList
{
	/**
	 * Set the <tt>selectionType</tt> property of this list to render the list
	 * as radio buttons.
	 */
	public static final int TYPE_RADIO_BUTTON = 1;
	/**
	 * Set the <tt>selectionType</tt> property of this list to render as a
	 * list box.
	 */
	public static final int TYPE_LIST = 2;
	/**
	 * Set the <tt>selectionType</tt> property of this list to render as a
	 * group of checkboxes to the user.
	 */
	public static final int TYPE_CHECKBOX = 3;

	/**
	 * The items in this selection list.
	 */
	private final List items;
	/**
	 * The parameter which owns this selection list.
	 */
	private final AcSimpleReportParameter parameter;
	/**
	 * The selection type.
	 */
	private int selectionType;
	/**
	 * True if the user can add their own values to the selection list, false otherwise.
	 */
	private boolean allowUserValues;
	/**
	 * The label printed for the true value when the parameter is type Boolean.
	 */
	private String trueLabel;
	/**
	 * The label printed for the false value when the parameter is type Boolean.
	 */
	private String falseLabel;

	AcReportParameterSelectionList(AcSimpleReportParameter parameter)
	{
		this.items = new LinkedList();
		this.selectionType = TYPE_LIST;
		this.allowUserValues = false;
		this.trueLabel = null;
		this.falseLabel = null;
		this.parameter = parameter;
		// Boolean lists are pre-filled with false, then true, in that order, so this list is never
		// empty for Boolean parameters and toXml always writes it.
		if (this.parameter.isBoolean())
		{
			this.items.add(Boolean.FALSE);
			this.items.add(Boolean.TRUE);
		}
	}

	/**
	 * Add a value to this list.
	 * @param value
	 * @return true if the list was modified by the addition (true), false if not.
	 */
	public boolean add(int value)
	{
		// Values that don't match the parameter's type are refused with false rather than being
		// converted.
		if (this.parameter.isInteger())
		{
			return this.items.add(new Integer(value));
		}
		else
		{
			return false;
		}
	}

	/**
	 * Add a value to this list.
	 * @param value
	 * @return true if the list was modified by the addition (true), false if not.
	 */
	public boolean add(double value)
	{
		// Currency parameters share the Double representation.
		if (this.parameter.isDouble() || this.parameter.isCurrency())
		{
			return this.items.add(new Double(value));
		}
		else
		{
			return false;
		}
	}

	/**
	 * Add a value to this list.
	 * @param value
	 * @return true if the list was modified by the addition (true), false if not.
	 */
	public boolean add(String value)
	{
		if (this.parameter.isString())
		{
			return this.items.add(value);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Add a value to this list.
	 * @param value
	 * @return true if the list was modified by the addition (true), false if not.
	 */
	public boolean add(Date value)
	{
		if (this.parameter.isDate())
		{
			return this.items.add(value);
		}
		else
		{
			return false;
		}
	}

	/**
	 * Set the type of selection list this is.
	 * @param selectionType Valid values are: TYPE_CHECKBOX, TYPE_LIST, and TYPE_RADIO_BUTTON.
	 */
	public void setSelectionType(int selectionType)
	{
		// Codes outside the three constants are ignored silently, and the previous type is kept.
		if (selectionType == TYPE_RADIO_BUTTON
			|| selectionType == TYPE_LIST
			|| selectionType == TYPE_CHECKBOX)
		{
			this.selectionType = selectionType;
		}
	}

	/**
	 * Set whether or not the user is allowed to add their own values to this list.
	 * @param allowUserValues If true, the user is allowed to add their own values.
	 */
	public void setAllowUserSpecifiedValues(boolean allowUserValues)
	{
		this.allowUserValues = allowUserValues;
	}

	/**
	 * Provide labels for the true and false values for parameters of type Boolean.  If this parameter is
	 * not Boolean, then this method will do nothing.
	 * @param trueValue The label for the True value
	 * @param falseValue The label for the False value
	 */
	public void setBooleanLabels(String trueValue, String falseValue)
	{
		if (this.parameter.isBoolean())
		{
			this.trueLabel = trueValue;
			this.falseLabel = falseValue;
		}
	}

	void toXml(DocumentFragment parent)
	{
		if (this.items.isEmpty())
		{
			return;
		}
		Document doc = parent.getOwnerDocument();
		Element list = doc.createElement("SelectionList");
		list.setAttribute("Type", this.getSelectionTypeName());
		// This writes "true" or "false".
		list.setAttribute("AllowNewValue", new Boolean(this.allowUserValues).toString());
		parent.appendChild(list);
		/*
		 * Only print out the labels if this parameter is a boolean and the user
		 * set at least one of the selection labels
		 */
		boolean printLabels = this.parameter.isBoolean() && (this.trueLabel != null || this.falseLabel != null);
		Iterator i = this.items.iterator();
		Object cur;
		Element el;
		while (i.hasNext())
		{
			cur = i.next();
			if (printLabels)
			{
				el = doc.createElement("Label");
				el.appendChild(
					doc.createTextNode(
						((Boolean) cur).booleanValue()
							? (this.trueLabel != null ? this.trueLabel : "TRUE")
							: (this.falseLabel != null ? this.falseLabel : "FALSE")));
				list.appendChild(el);
			}
			el = doc.createElement("Value");
			el.appendChild(doc.createTextNode(this.formatValue(cur)));
			list.appendChild(el);
		}
	}

	protected String formatValue(Object value)
	{
		return this.parameter.formatValue(value);
	}

	private String getSelectionTypeName()
	{
		if (this.selectionType == TYPE_RADIO_BUTTON)
			return "radio";
		if (this.selectionType == TYPE_CHECKBOX)
			return "checkbox";
		return "list";
	}
}
