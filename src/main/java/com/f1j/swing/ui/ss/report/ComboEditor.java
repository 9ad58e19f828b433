package com.f1j.swing.ui.ss.report;

import javax.swing.JComboBox;

/**
 * A combo box used to edit table cells and dialog fields; it tells whether its text is to be
 * trimmed when read.
 */
public class ComboEditor extends JComboBox
{
	private final boolean trimming;

	public ComboEditor(String[] items, boolean editable, boolean trimming)
	{
		// Null items give an empty combo.
		if (items != null)
			for (int i = 0; i < items.length; i++)
				addItem(items[i]);
		setEditable(editable);
		this.trimming = trimming;
	}

	public ComboEditor(String[] items, boolean editable)
	{
		// Text is trimmed unless asked otherwise.
		this(items, editable, true);
	}

	public boolean isTrimming()
	{
		return trimming;
	}
}
