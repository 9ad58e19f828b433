package com.f1j.chart;

import com.f1j.xml.dom.XmlNode;

/**
 * The name and description of a chart document, as read from and written to its XML, and whether
 * the document was opened read-only.
 */
public class ChartInfo
{
	private String name;
	private String description;
	private boolean readOnly;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * Nothing in this class clears the flag once it is set.
	 */
	public void markReadOnly()
	{
		readOnly = true;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	/** Takes the name and description an info element gives; absent ones leave the values as they are. */
	public void read(XmlNode node)
	{
		// Only a non-empty attribute replaces the value, so an empty name or description in the
		// XML never clears one already set.
		String value = node.getAttribute("name");
		if (value.length() > 0)
			name = value;
		value = node.getAttribute("description");
		if (value.length() > 0)
			description = value;
	}
}
