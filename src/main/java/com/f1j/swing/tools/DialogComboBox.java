package com.f1j.swing.tools;

import java.awt.Dimension;

import javax.swing.JComboBox;

/** A combo box of a dialog template whose width the template may fix. */
public class DialogComboBox extends JComboBox {
	/**
	 * A negative width, such as the initial -1, keeps the combo box's own preferred width.
	 */
	private int preferredWidth = -1;

	public void setPreferredWidth(int width) {
		preferredWidth = width;
	}

	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		if (preferredWidth >= 0) {
			size.width = preferredWidth;
		}
		return size;
	}
}
