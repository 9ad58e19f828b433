package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

/**
 * Adds a hyperlink to the selected cells: the address typed, shown as the cells' text.
 */
public class HyperlinkDlg extends SheetDialog {
	public HyperlinkDlg(JBook book) {
		super(book, 1073741839);
	}

	public void set() throws Throwable {
		String address = getTextField(ADDRESS).getText().trim();
		getContext().setSource(getTextField(ADDRESS), com.f1j.stdgui.ui.ss.Resources.class, 1073741844);
		// An empty address is refused through the context, already pointed at the address field.
		if (address.length() == 0)
			throw getContext();
		book.addHyperlink(book.getSelStartRow(), book.getSelStartCol(), book.getSelEndRow(), book.getSelEndCol(), book.getSheet(), address, 0, null);
	}
}
