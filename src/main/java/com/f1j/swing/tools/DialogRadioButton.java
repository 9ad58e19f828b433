package com.f1j.swing.tools;

import javax.swing.JRadioButton;

/** A radio button of a dialog template. */
public class DialogRadioButton extends JRadioButton {
	/**
	 * Starts unselected until the template or the dialog selects it.
	 */
	public DialogRadioButton(String text) {
		super(text);
	}
}
