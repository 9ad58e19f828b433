package com.f1j.swing.tools;

import javax.swing.JTextField;

/** A text field of a dialog template, sized in columns. */
public class EditField extends JTextField {
	/**
	 * Columns set only the preferred width; the text length is not limited.
	 */
	public EditField(int columns) {
		super(columns);
	}
}
