package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

/**
 * Sets the height of the selected rows; the field shows the height of the first one.
 */
public class RowHeightDlg extends SheetDialog {
	public RowHeightDlg(JBook book) {
		super(book, 1073741824);
	}

	public void populate() {
		try {
			getTextField(VALUE).setText(Integer.toString(book.getRowHeight(book.getSelStartRow())));
		} catch (Throwable t) {
			handleError(t);
		}
	}

	public void set() throws Throwable {
		getContext().setSource(getTextField(VALUE), com.f1j.stdgui.ui.ss.Resources.class, 1073741824);
		int height = parseInt(getTextField(VALUE));
		// Applies the height to every row from the first to the last selected row.
		book.getBookModel().setRowHeight(book.getSelStartRow(), book.getSelEndRow(), height, false, false);
	}
}
