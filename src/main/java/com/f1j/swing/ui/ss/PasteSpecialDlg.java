package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

/**
 * Pastes the clipboard with only what is chosen: the choices, in order, are the book's paste
 * flags 1 (all), 2 (formulas), 4 (values) and 8 (formats).
 */
public class PasteSpecialDlg extends SheetDialog {
	public PasteSpecialDlg(JBook book) {
		super(book, 1073741840);
	}

	public void populate() {
		setOption(0);
	}

	public void set() throws Throwable {
		book.editPasteSpecial((short) (1 << Math.max(getOption(4), 0)));
	}
}
