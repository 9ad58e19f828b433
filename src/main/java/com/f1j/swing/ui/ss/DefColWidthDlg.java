/*
 * Fills its one field from the book's default column width and, on apply, parses that field and
 * writes the number back.
 */
package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

/**
 * Sets the default column width of the sheet.
 */
public class DefColWidthDlg extends SheetDialog {
	public DefColWidthDlg(JBook book) {
		super(book, 1073741827);
	}

	public void populate() {
		getTextField(VALUE).setText(Integer.toString(book.getDefaultColWidth()));
	}

	public void set() throws Throwable {
		book.setDefaultColWidth(parseInt(getTextField(VALUE)));
	}
}
