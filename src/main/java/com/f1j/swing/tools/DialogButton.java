package com.f1j.swing.tools;

import javax.swing.JButton;

/** A push button of a dialog template; style 1 makes it the default button. */
public class DialogButton extends JButton {
	private int style;

	public DialogButton(String text) {
		super(text);
	}

	public void setStyle(int style) {
		this.style = style;
	}

	public boolean isDefault() {
		// Only bit 1 counts; other style bits may be set beside it.
		return (style & 1) != 0;
	}
}
