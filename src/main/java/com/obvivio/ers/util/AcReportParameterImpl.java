/*
 * Holds one report parameter's settings and values as strings, and writes it as DOM XML: a
 * "Simple" element for a scalar parameter, or a "UserDefined" table or struct element built from
 * nested field parameters. The typed setters turn values into strings: booleans become "1" or "0",
 * and dates are formatted by the parameter's current type code. toXml asks toXmlTable first and
 * falls back to setSimpleParam, which also describes each table field and appends either a
 * true/false selection list or a list of values. Set the type before passing Date values, and add
 * fields before calling setTableItem, because both results depend on state at call time.
 */
package com.obvivio.ers.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;

/**
 * The implementation class for interface com.obvivio.ers.util.ReportParameter2.
 * 
 */
class AcReportParameterImpl implements ReportParameter2
{
	/**
	 * Final key that getField(String) matches on and that is written as the Name attribute.
	 */
	private final String name;
	/**
	 * Type code; getTypeName and toXmlTable give the codes their meaning, with 6 and 7 switching
	 * the XML to the table and struct form.
	 */
	private int type;
	private String value;
	private String defaultValue;
	/**
	 * Read by getControlTypeName: 1 and 2 give "list", 3 "radio", 4 "checkbox", and any other code
	 * gives null; code 2 also allows new values.
	 */
	private int controlType;
	private String description;
	private String displayName;
	private String group;
	private boolean hidden;
	private boolean output;
	private boolean password;
	private boolean required;
	/**
	 * Child parameters created lazily by addFieldParameter; their order is the column order used
	 * to index tableValues.
	 */
	private Vector fields;
	private String[] listLabels;
	private String[] listValues;
	/**
	 * Rows of cell strings; each row's width is the field count at the moment the table was last
	 * grown.
	 */
	private String[][] tableValues;
	private SimpleDateFormat dateFormat;
	private SimpleDateFormat timeFormat;
	/**
	 * Boolean labels are used only by toXmlBoolean, which pairs them with the values "0" and "1".
	 */
	private String trueLabel = "True";
	private String falseLabel = "False";

	AcReportParameterImpl(String name, int type)
	{
		this.name = name;
		this.type = type;
		// Parameters start out required, so "Required" is written unless setRequired(false) is
		// called.
		this.required = true;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public void setValue(int i)
	{
		setValue(Integer.toString(i));
	}

	public void setValue(double dbl)
	{
		setValue(Double.toString(dbl));
	}

	public void setValue(Date date)
	{
		// Formatting reads the current type, so calling setType afterwards does not reformat; a
		// null date stores a null value, which leaves out ActualValue.
		setValue(this.getDateString(date));
	}

	public void setValue(boolean b)
	{
		// Stored as "1" or "0" to match the Value entries that toXmlBoolean writes.
		setValue(b ? "1" : "0");
	}

	public void setValue(Object obj)
	{
		setValue(obj.toString());
	}

	public String getName()
	{
		return name;
	}

	public String getGroupName()
	{
		return group;
	}

	public void setType(int i)
	{
		type = i;
	}

	public void setDefaultValue(String s)
	{
		defaultValue = s;
	}

	public void setDefaultValue(int i)
	{
		setDefaultValue(Integer.toString(i));
	}

	public void setDefaultValue(double dbl)
	{
		setDefaultValue(Double.toString(dbl));
	}

	public void setDefaultValue(Date date)
	{
		setDefaultValue(this.getDateString(date));
	}

	public void setDefaultValue(boolean b)
	{
		setDefaultValue(b ? "1" : "0");
	}

	public void setDefaultValue(Object obj)
	{
		setDefaultValue(obj.toString());
	}

	public void setControlType(int i)
	{
		controlType = i;
	}

	public void setDescription(String s)
	{
		description = s;
	}

	public void setDisplayName(String s)
	{
		displayName = s;
	}

	public void setGroupName(String s)
	{
		group = s;
	}

	public void setHidden(boolean b)
	{
		hidden = b;
	}

	public void setOutput(boolean b)
	{
		output = b;
	}

	public void setPassword(boolean b)
	{
		password = b;
	}

	public void setRequired(boolean b)
	{
		required = b;
	}

	/**
	 * Returns the existing field when one has this name and ignores the new type, so duplicate
	 * names never produce a second column.
	 */
	public ReportParameter2 addFieldParameter(String name, int type)
	{
		AcReportParameterImpl param = getField(name);
		if (param == null)
		{
			param = new AcReportParameterImpl(name, type);
			if (fields == null)
			{
				fields = new Vector();
			}
			fields.addElement(param);
		}
		return param;
	}

	/**
	 * Each call copies the whole array into one that is one element longer, so labels keep their
	 * call order.
	 */
	public void addListLabel(String s)
	{
		if (listLabels == null)
		{
			listLabels = new String[1];
			listLabels[0] = s;
		}
		else
		{
			// allocate new array and copy old array
			String[] labels = new String[listLabels.length + 1];
			System.arraycopy(listLabels, 0, labels, 0, listLabels.length);
			// add new label
			labels[listLabels.length] = s;
			// replace old label array with new one
			listLabels = labels;
		}
	}

	public void addListValue(String s)
	{
		if (listValues == null)
		{
			listValues = new String[1];
			listValues[0] = s;
		}
		else
		{
			// allocate new array and copy old array
			String[] values = new String[listValues.length + 1];
			System.arraycopy(listValues, 0, values, 0, listValues.length);
			// add new value
			values[listValues.length] = s;
			// replace old value array with new one
			listValues = values;
		}
	}

	/**
	 * Every addSelectedListItem overload appends to listLabels, not listValues; toXmlList writes a
	 * label as the value when no value shares its index.
	 */
	public void addSelectedListItem(int i)
	{
		this.addListLabel(Integer.toString(i));
	}

	public void addSelectedListItem(double dbl)
	{
		this.addListLabel(Double.toString(dbl));
	}

	public void addSelectedListItem(Date date)
	{
		this.addListLabel(this.getDateString(date));
	}

	public void addSelectedListItem(boolean b)
	{
		this.addListLabel(b ? "1" : "0");
	}

	public void addSelectedListItem(Object obj)
	{
		this.addListLabel(obj.toString());
	}

	/**
	 * Only the row index triggers growth. For example, with 2 fields and no rows, setTableItem(2,
	 * 1, "x") builds a 3x2 array, leaves rows 0 and 1 as null cells, and sets [2][1] to "x".
	 */
	public void setTableItem(int row, int field, String value)
	{
		// Resize the table if needed.  If the fields have not been defined,
		// the rows have no columns and the assignment below fails.
		if (row >= this.getTableRowCount())
		{
			String[][] tmp = new String[row + 1][this.getFieldCount()];
			for (int i = 0; i < this.getTableRowCount(); ++i)
			{
				for (int j = 0; j < this.getFieldCount(); ++j)
				{
					tmp[i][j] = tableValues[i][j];
				}
			}

			tableValues = tmp;
		}

		tableValues[row][field] = value;
	}

	public void setTableItem(int row, int field, int value)
	{
		this.setTableItem(row, field, Integer.toString(value));
	}

	public void setTableItem(int row, int field, double value)
	{
		this.setTableItem(row, field, Double.toString(value));
	}

	public void setTableItem(int row, int field, Date value)
	{
		this.setTableItem(row, field, getDateString(value));
	}

	public void setTableItem(int row, int field, boolean value)
	{
		this.setTableItem(row, field, value ? "1" : "0");
	}

	public void setTableItem(int row, int field, Object value)
	{
		this.setTableItem(row, field, value.toString());
	}

	private SimpleDateFormat getDateFormat()
	{
		if (dateFormat == null)
		{
			dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		}
		return dateFormat;
	}

	private SimpleDateFormat getTimeFormat()
	{
		if (timeFormat == null)
		{
			timeFormat = new SimpleDateFormat("HH:mm:ss");
		}
		return timeFormat;
	}

	/**
	 * For example, type 5 gives the yyyy-MM-dd text, then "T", then the HH:mm:ss text; type 4
	 * gives "T" plus the time alone; other types fall back to Date.toString().
	 */
	private String getDateString(Date date)
	{
		String dateStr;
		if (date == null)
		{
			dateStr = null;
		}
		else
		{
			switch (type)
			{
				case 3 : // date
					dateStr = getDateFormat().format(date);
					break;
				case 4 : // time
					dateStr = "T" + getTimeFormat().format(date);
					break;
				case 5 : // date and time
					dateStr = getDateFormat().format(date) + "T" + getTimeFormat().format(date);
					break;
				default :
					dateStr = date.toString();
			}
		}
		return dateStr;
	}

	private int getFieldCount()
	{
		return fields == null ? 0 : fields.size();
	}

	private AcReportParameterImpl getField(int index)
	{
		return (AcReportParameterImpl) fields.elementAt(index);
	}

	/**
	 * Scans from the last field to the first; because addFieldParameter refuses duplicates, at
	 * most one field can match.
	 */
	private AcReportParameterImpl getField(String name)
	{
		for (int index = getFieldCount() - 1; index >= 0; --index)
			if (name.equals(getField(index).name))
				return getField(index);

		return null;
	}

	private int getTableRowCount()
	{
		return tableValues == null ? 0 : tableValues.length;
	}

	private static boolean isNullOrEmpty(String s)
	{
		return s == null || s.length() < 1;
	}

	/**
	 * Maps type codes to XML type names: 1 Integer, 2 and 9 Double, 3 to 5 Date, 8 Boolean, 10
	 * Currency, and anything else String.
	 */
	private String getTypeName()
	{
		switch (type)
		{
			case 8 :
				return "Boolean";

			case 10 :
				return "Currency";

			case 3 :
			case 4 :
			case 5 :
				return "Date";

			case 2 :
			case 9 :
				return "Double";

			case 1 :
				return "Integer";

			default :
				return "String";
		}
	}

	/**
	 * A null value becomes an empty ActualValue element, so each table cell still gets a
	 * FieldValue with content.
	 */
	private static void actualValue(Document doc, Element parent, String value)
	{
		if (value == null)
		{
			value = "";
		}

		Element value2 = doc.createElement("ActualValue");
		value2.appendChild(doc.createTextNode(value));
		parent.appendChild(value2);
	}

	/**
	 * Only whether column is null matters: non-null marks a table field definition, which always
	 * gets Alias, Type, QueryColumnName, QueryColumnType and a DefaultValue, and never an
	 * ActualValue.
	 */
	private static void setSimpleParam(
		Document doc,
		Element param,
		AcReportParameterImpl simpleParam,
		String column)
	{
		param.setAttribute("Name", simpleParam.name);
		// Alias is the display name when one is set; otherwise a top-level parameter gets no
		// Alias, while a column falls back to its name.
		if (!isNullOrEmpty(simpleParam.displayName))
		{
			param.setAttribute("Alias", simpleParam.displayName);
		}
		else if (column != null)
		{
			param.setAttribute("Alias", simpleParam.name);
		}

		if (simpleParam.required)
		{
			param.setAttribute("Required", "true");
		}

		if (simpleParam.hidden)
		{
			param.setAttribute("Hidden", "true");
		}

		if (simpleParam.password)
		{
			param.setAttribute("EchoValue", "false");
		}

		// type 0 is written without a type unless it is a table column
		if (simpleParam.type != 0 || column != null)
		{
			param.setAttribute("Type", simpleParam.getTypeName());
		}

		if (column != null)
		{
			param.setAttribute(
				"QueryColumnName",
				isNullOrEmpty(simpleParam.displayName)
					? simpleParam.name
					: simpleParam.displayName);
			param.setAttribute("QueryColumnType", simpleParam.getTypeName());
		}

		if (simpleParam.defaultValue != null)
		{
			Element defValue = doc.createElement("DefaultValue");
			defValue.appendChild(doc.createTextNode(simpleParam.defaultValue));
			param.appendChild(defValue);
		}
		else if (column != null)
		{
			// A column with no default is given an explicit Null default, whereas a top-level
			// parameter simply has no DefaultValue.
			Element defValue = doc.createElement("DefaultValue");
			defValue.appendChild(doc.createElement("Null"));
			param.appendChild(defValue);
		}

		// Column values are written by toXmlTable inside TableValue, not here.
		if (column == null && simpleParam.value != null)
		{
			actualValue(doc, param, simpleParam.value);
		}

		// Boolean types come out as a true/false selection list;
		// other types get their list of values, if any.
		DocumentFragment list = simpleParam.toXmlBoolean(doc);
		if (list != null)
		{
			param.appendChild(list);
		}
		else
		{
			DocumentFragment values = simpleParam.toXmlList(doc);
			if (values != null)
			{
				param.appendChild(values);
			}
		}
	}

	/**
	 * The owner document of frag creates every new node; a table or struct replaces the Simple
	 * element entirely.
	 */
	void toXml(DocumentFragment frag)
	{
		Document doc = frag.getOwnerDocument();
		DocumentFragment table = this.toXmlTable(doc);
		if (table == null)
		{
			Element param = doc.createElement("Simple");
			setSimpleParam(doc, param, this, null);
			frag.appendChild(param);
		}
		else
		{
			frag.appendChild(table);
		}
	}

	private String getControlTypeName()
	{
		switch (controlType)
		{
			case 4 :
				return "checkbox";
			case 1 :
			case 2 :
				return "list";
			case 3 :
				return "radio";
			default :
				return null;
		}
	}

	/**
	 * Writes Label/Value pairs in the order false then "0", true then "1"; the second appendChild
	 * of the same list moves the existing node, so only one SelectionList results.
	 */
	private DocumentFragment toXmlBoolean(Document doc)
	{
		// type 8 is Boolean
		if (type == 8)
		{
			DocumentFragment frag = doc.createDocumentFragment();
			Document doc2 = frag.getOwnerDocument();
			Element list = doc2.createElement("SelectionList");
			// Default to a checkbox
			String controlTypeName = getControlTypeName();
			list.setAttribute("Type", controlTypeName == null ? "checkbox" : controlTypeName);
			frag.appendChild(list);

			Element el = doc2.createElement("Label");
			el.appendChild(doc2.createTextNode(falseLabel));
			list.appendChild(el);
			el = doc2.createElement("Value");
			el.appendChild(doc2.createTextNode("0"));
			list.appendChild(el);
			el = doc2.createElement("Label");
			el.appendChild(doc2.createTextNode(trueLabel));
			list.appendChild(el);
			el = doc2.createElement("Value");
			el.appendChild(doc2.createTextNode("1"));
			list.appendChild(el);

			frag.appendChild(list);
			return frag;
		}
		else
		{
			return null;
		}
	}

	private boolean isListControlType()
	{
		return controlType == 2
			|| controlType == 1
			|| controlType == 3;
	}

	private DocumentFragment toXmlList(Document doc)
	{
		// Labels count only for a non-Boolean parameter with a list, combo or radio control type,
		// but any listValues entry makes a list whatever the type or control.
		if ((type != 8
				&& this.isListControlType()
				&& listLabels != null
				&& listLabels.length > 0)
			|| (listValues != null && listValues.length > 0))
		{
			DocumentFragment frag = doc.createDocumentFragment();
			Document doc2 = frag.getOwnerDocument();
			Element list = doc2.createElement("SelectionList");
			list.setAttribute("Type", this.getControlTypeName());
			// Only allow new values for control type 2
			if (controlType == 2)
			{
				list.setAttribute("AllowNewValue", "true");
			}
			frag.appendChild(list);

			Element el;
			// A label without a matching value is written as the value itself,
			// so loop over the longer of the two arrays (either may be null).
			int label = listLabels == null ? 0 : listLabels.length,
				value = listValues == null ? 0 : listValues.length;
			// For example, labels [a, b, c] and values [x] give size 3 and write the values x, b,
			// c; labels are never written as Label elements.
			int size = Math.max(label, value);
			for (int i = 0; i < size; ++i)
			{
				String valueStr = null;
				// Default to the label
				if (label != 0 && i < listLabels.length)
				{
					valueStr = listLabels[i];
				}

				// If there is a value at this index, override any value we got back from the labels
				if (value != 0 && i < listValues.length)
				{
					valueStr = listValues[i];
				}

				// provided we have a valid value by now, write it out
				if (valueStr != null)
				{
					el = doc2.createElement("Value");
					el.appendChild(doc2.createTextNode(valueStr));
					list.appendChild(el);
				}
			}

			frag.appendChild(list);
			return frag;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Returns null for every type other than 6 and 7, which tells toXml to write a Simple element
	 * instead.
	 */
	private DocumentFragment toXmlTable(Document doc)
	{
		// type 6 is a table, type 7 a struct
		if (type == 6
			|| type == 7)
		{
			DocumentFragment frag = doc.createDocumentFragment();
			Document doc2 = frag.getOwnerDocument();
			Element param = doc2.createElement("UserDefined");
			param.setAttribute("Name", name);
			param.setAttribute(
				"Type",
				type == 6 ? "Table" : "Struct");
			Element tableDef = doc2.createElement("TableDefinition");
			// The count is the number of field parameters, matching the FieldDefinition elements
			// written below.
			tableDef.setAttribute("NumberOfFields", Integer.toString(this.getFieldCount()));
			Element recordDef = doc2.createElement("RecordDefinition");
			// Check to see if there are actual values for the fields, and add the fields
			boolean hasValues = false;
			for (int i = 0; i < this.getFieldCount(); ++i)
			{
				Element fieldDef = doc2.createElement("FieldDefinition");
				setSimpleParam(doc2, fieldDef, this.getField(i), name);
				recordDef.appendChild(fieldDef);
				if (this.getField(i).value != null)
				{
					hasValues = true;
				}
			}

			tableDef.appendChild(recordDef);
			param.appendChild(tableDef);

			// A table takes its rows from tableValues, while a struct writes one row of the
			// fields' own values, and only when at least one field has a value.
			if (type == 6)
			{
				if (tableValues != null && tableValues.length > 0)
				{
					Element table = doc2.createElement("TableValue");
					for (int rowIndex = 0; rowIndex < tableValues.length; ++rowIndex)
					{
						Element row = doc2.createElement("RecordValue");
						// The row width picks the field by index, so each column index must have a
						// matching field parameter.
						for (int colIndex = 0; colIndex < tableValues[rowIndex].length; ++colIndex)
						{
							Element value = doc2.createElement("FieldValue");
							AcReportParameterImpl field = this.getField(colIndex);
							value.setAttribute("Name", field.name);
							if (field.type != 0)
							{
								// Field type 0 gets no Type attribute here, as in setSimpleParam
								// for a top-level parameter.
								value.setAttribute("Type", field.getTypeName());
							}

							actualValue(doc2, value, tableValues[rowIndex][colIndex]);
							row.appendChild(value);
						}

						table.appendChild(row);
					}

					param.appendChild(table);
				}
			}
			else if (hasValues)
			{
				// this is a struct, so there is only one row to hold values
				Element table = doc2.createElement("TableValue");
				Element row = doc2.createElement("RecordValue");

				for (int i = 0; i < this.getFieldCount(); ++i)
				{
					Element value = doc2.createElement("FieldValue");
					AcReportParameterImpl field = this.getField(i);
					value.setAttribute("Name", field.name);
					if (field.type != 0)
					{
						value.setAttribute("Type", field.getTypeName());
					}

					actualValue(doc2, value, field.value);
					row.appendChild(value);
				}

				table.appendChild(row);
				param.appendChild(table);
			}

			frag.appendChild(param);
			return frag;
		}
		else
		{
			return null;
		}
	}

	public void setTrueLabel(String trueLabel)
	{
		this.trueLabel = trueLabel;
	}

	public void setFalseLabel(String falseLabel)
	{
		this.falseLabel = falseLabel;
	}

	/**
	 * An empty group name counts as no group, like a null one.
	 */
	public boolean hasGroup()
	{
		return this.group != null && this.group.length() > 0;
	}
}
