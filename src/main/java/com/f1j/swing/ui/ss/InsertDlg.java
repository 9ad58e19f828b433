package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

/**
 * Inserts cells at the selection: the four choices, in order, are the book's insert flags 1 to 4
 * (shift cells right, shift cells down, entire rows, entire columns).
 */
public class InsertDlg extends SheetDialog {
	public InsertDlg(JBook book) {
		super(book, 1073741831);
	}

	public void populate() {
		setOption(0);
	}

	public void set() throws Throwable {
		// Index 0 to 3 becomes flag 1 to 4; entire columns, index 3, passes 4.
		book.editInsert((short) (getOption(4) + 1));
	}
}
