package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

/**
 * Deletes the selected cells: the four choices, in order, are the book's delete flags 1 to 4
 * (shift cells left, shift cells up, entire rows, entire columns).
 */
public class DeleteDlg extends SheetDialog {
	public DeleteDlg(JBook book) {
		super(book, 1073741832);
	}

	public void populate() {
		setOption(0);
	}

	public void set() throws Throwable {
		// Index 0 to 3 becomes flag 1 to 4; entire rows, index 2, passes 3.
		book.editDelete((short) (getOption(4) + 1));
	}
}
