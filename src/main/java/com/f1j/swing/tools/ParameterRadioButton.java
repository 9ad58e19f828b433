package com.f1j.swing.tools;

import javax.swing.JRadioButton;

/** One suggested value of a report parameter, offered as a radio button. */
public class ParameterRadioButton extends JRadioButton {
	public ParameterRadioButton(String value) {
		// The value is also the text shown.
		super(value);
	}
}
