package com.f1j.data.handler;

import com.quavivan.util.Group;

/**
 * Text whose fields are separated by delimiter characters; a field may be enclosed in the text
 * qualifier.
 */
public class DelimitedText extends Text
{
	private String delimiters = "\t";
	private boolean consecutiveAsOne;
	private char textQualifier = '"';

	public DelimitedText(Group group)
	{
		super(group);
	}

	public short getType()
	{
		return 2;
	}

	public void setDelimiters(String delimiters)
	{
		this.delimiters = delimiters;
	}

	public String getDelimiters()
	{
		return delimiters;
	}

	public void setTreatConsecutiveDelimitersAsOne(boolean asOne)
	{
		consecutiveAsOne = asOne;
	}

	public boolean isTreatConsecutiveDelimitersAsOne()
	{
		return consecutiveAsOne;
	}

	public void setTextQualifier(char qualifier)
	{
		textQualifier = qualifier;
	}

	public char getTextQualifier()
	{
		return textQualifier;
	}
}
