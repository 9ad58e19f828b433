package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

/**
 * Shows or hides the outline symbols of the sheet.
 */
public class OutlineOptionsDlg extends SheetDialog {
	public OutlineOptionsDlg(JBook book) {
		super(book, 1073741837);
	}

	public void populate() {
		// The AUTOMATIC box serves here as the show-outlines toggle.
		getCheckBox(AUTOMATIC).setSelected(book.isShowOutlines());
	}

	public void set() throws Throwable {
		book.setShowOutlines(getCheckBox(AUTOMATIC).isSelected());
	}
}
