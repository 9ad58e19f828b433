/*
 * Shows the active sheet's name and writes the trimmed edit back as that sheet's new name.
 */
package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

/**
 * Renames the active sheet.
 */
public class FormatSheetDlg extends SheetDialog {
	public FormatSheetDlg(JBook book) {
		super(book, 1073741845);
	}

	public void populate() {
		try {
			getTextField(NAME_TEXT).setText(book.getSheetName(book.getSheet()));
		} catch (Throwable t) {
			handleError(t);
		}
	}

	public void set() throws Throwable {
		// Sets the name field as the context's source before renaming, so a failure from
		// setSheetName is tied to that field.
		getContext().setSource(getTextField(NAME_TEXT), com.f1j.stdgui.ui.ss.Resources.class, 1073741845);
		book.setSheetName(book.getSheet(), getTextField(NAME_TEXT).getText().trim());
	}
}
