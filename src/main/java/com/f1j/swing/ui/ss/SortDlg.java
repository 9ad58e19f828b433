package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

/**
 * Sorts the selection by up to three keys, by rows or by columns: a key is the position of the
 * column (or row) in the selection, 1 for the first, made negative for a descending sort.
 */
public class SortDlg extends SheetDialog {
	public SortDlg(JBook book) {
		super(book, 1073741841);
	}

	public void populate() {
		getCheckBox(BY_ROWS).setSelected(true);
	}

	public void set() throws Throwable {
		java.util.List keys = new java.util.ArrayList();
		for (int i = 0; i < 3; i++) {
			javax.swing.JComboBox key = getComboBox(KEY1 + i);
			// Index 0 of a key combo means no key, so index 1 is the first column (or row) of the
			// selection.
			int position = key.getSelectedIndex();
			if (position > 0) {
				// Descending: the second column becomes -2.
				keys.add(Integer.valueOf(getCheckBox(DESCENDING1 + i).isSelected() ? -position : position));
			}
		}
		int[] keyPositions = new int[keys.size()];
		for (int i = 0; i < keyPositions.length; i++)
			keyPositions[i] = ((Integer) keys.get(i)).intValue();
		// Keys left at no key are skipped, so the array holds 0 to 3 positions in key order.
		book.sort(book.getSelStartRow(), book.getSelStartCol(), book.getSelEndRow(), book.getSelEndCol(),
				getCheckBox(BY_ROWS).isSelected(), keyPositions);
	}
}
