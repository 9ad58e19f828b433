package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

/**
 * Sets the width of the selected columns; the field shows the width of the first one.
 */
public class ColWidthDlg extends SheetDialog {
	public ColWidthDlg(JBook book) {
		super(book, 1073741825);
	}

	public void populate() {
		try {
			// An error here is handled inside the method rather than passed on.
			getTextField(VALUE).setText(Integer.toString(book.getColWidth(book.getSelStartCol())));
		} catch (Throwable t) {
			handleError(t);
		}
	}

	public void set() throws Throwable {
		int width = parseInt(getTextField(VALUE));
		// The width goes to every selected column, from the first to the last.
		book.getBookModel().setColWidth(book.getSelStartCol(), book.getSelEndCol(), width, false);
	}
}
