package com.f1j.swing.tools;

import javax.swing.JLabel;

/**
 * A note shown in a dialog: an information icon and a text.
 */
public class InfoPane extends JLabel {
	public InfoPane(String text) {
		// The icon comes from the current look and feel.
		super(text, javax.swing.UIManager.getIcon("OptionPane.informationIcon"), LEADING);
	}
}
