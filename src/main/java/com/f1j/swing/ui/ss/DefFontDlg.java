/*
 * Loads the book adapter's available fonts into the name list each time it is filled, then applies
 * the chosen name and the typed size together in one call.
 */
package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

/**
 * Sets the default font of the book: its name and size in points.
 */
public class DefFontDlg extends SheetDialog {
	public DefFontDlg(JBook book) {
		super(book, 1073741836);
	}

	public void populate() {
		javax.swing.JComboBox names = getComboBox(FONT_NAME);
		String[] fonts = book.getAdapter().getAvailableFonts();
		for (int i = 0; i < fonts.length; i++)
			names.addItem(fonts[i]);
		names.setSelectedItem(book.getDefaultFontName());
		getTextField(FONT_SIZE).setText(Integer.toString(book.getDefaultFontSize()));
	}

	public void set() throws Throwable {
		int size = parseInt(getTextField(FONT_SIZE));
		Object name = getComboBox(FONT_NAME).getSelectedItem();
		// When no item is selected, the current default name is kept, so only the size changes.
		book.setDefaultFont(name == null ? book.getDefaultFontName() : name.toString(), size);
	}
}
