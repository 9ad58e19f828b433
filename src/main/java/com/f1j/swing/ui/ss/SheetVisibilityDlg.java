/*
 * Lists the sheets whose hidden state is nonzero, mapping each list row to its sheet index. The
 * chosen sheet is unhidden and its index passed to setSheet.
 */
package com.f1j.swing.ui.ss;

import com.f1j.spreadsheet.Sheet;
import com.f1j.swing.engine.ss.JBook;

/**
 * Lists the hidden sheets of the book; the one chosen is shown again.
 */
public class SheetVisibilityDlg extends SheetDialog {
	/**
	 * List row i is sheet hiddenSheets[i]; with sheets 1 and 3 hidden it is {1, 3}, so row 1 is
	 * sheet 3.
	 */
	private int[] hiddenSheets;

	public SheetVisibilityDlg(JBook book) {
		super(book, 1073741835);
	}

	public void populate() {
		int count = book.getNumSheets();
		java.util.List names = new java.util.ArrayList();
		int[] indexes = new int[count];
		try {
			for (int i = 0; i < count; i++) {
				if (book.getBook().getSheet(i).getHiddenState() != 0) {
					indexes[names.size()] = i;
					names.add(book.getSheetName(i));
				}
			}
		} catch (Throwable t) {
			handleError(t);
		}
		// Trimmed to the names found, so it matches the list rows even when the loop stops on an
		// error.
		hiddenSheets = java.util.Arrays.copyOf(indexes, names.size());
		getListPane(LIST).setItems(names.toArray());
	}

	public void set() throws Throwable {
		int selected = getListPane(LIST).getList().getSelectedIndex();
		if (selected >= 0) {
			Sheet sheet = book.getBook().getSheet(hiddenSheets[selected]);
			sheet.setHiddenState((short) 0);
			book.setSheet(hiddenSheets[selected]);
		}
	}
}
