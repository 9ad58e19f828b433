package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

/**
 * Pastes the clipboard with only what is chosen: the choices, in order, are all (the book's paste
 * flags 7), formulas (1), values (2) and formats (4).
 */
public class PasteSpecialDlg extends SheetDialog {
	public PasteSpecialDlg(JBook book) {
		super(book, 1073741840);
	}

	public void populate() {
		setOption(0);
	}

	public void set() throws Throwable {
		// A negative option counts as all (7); index 1 to 3 give 1, 2 and 4.
		int option = Math.max(getOption(4), 0);
		book.editPasteSpecial((short) (option == 0 ? 7 : 1 << (option - 1)));
	}
}
