package com.f1j.swing.ui.ss.report;

/**
 * The value of a table cell that is edited by choosing one of a list of strings.
 */
public class CellText
{
	private final String[] choices;
	private String value;

	public CellText(String[] choices, String value)
	{
		this.choices = choices;
		this.value = value;
	}

	public String[] getChoices()
	{
		return choices;
	}

	public String getValue()
	{
		return value;
	}

	/** Takes the editor's value as text. */
	public void setValue(Object value)
	{
		// Any editor value is kept as its toString; null stays null.
		this.value = value == null ? null : value.toString();
	}

	public String getText()
	{
		// A null value shows as empty text.
		return value == null ? "" : value;
	}

	public String toString()
	{
		return getText();
	}
}
