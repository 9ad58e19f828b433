package com.f1j.swing.tools;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/** A drawing area of a dialog template, sunken when the template asks for a border. */
public class DialogCanvas extends JPanel {
	public DialogCanvas(boolean bordered) {
		// Without a border the panel keeps the look-and-feel default.
		if (bordered) {
			setBorder(BorderFactory.createLoweredBevelBorder());
		}
	}
}
