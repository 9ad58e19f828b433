package com.f1j.swing.tools;

import javax.swing.JTextField;

/** The plain entry field of a report parameter, holding its default at first. */
public class ParameterTextField extends JTextField {
	public ParameterTextField(String defaultValue) {
		// The default may be null, which gives an empty field. 10 columns set the preferred width.
		super(defaultValue, 10);
	}
}
