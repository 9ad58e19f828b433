package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

/**
 * Sets the default row height of the sheet, or makes it follow the default font.
 */
public class DefRowHeightDlg extends SheetDialog {
	public DefRowHeightDlg(JBook book) {
		super(book, 1073741826);
	}

	public void populate() {
		getTextField(VALUE).setText(Integer.toString(book.getDefaultRowHeight()));
		getCheckBox(AUTOMATIC).setSelected(book.isDefaultRowHeightAutomatic());
	}

	public void set() throws Throwable {
		// When Automatic is ticked the height field is never read, so a bad number there does not
		// stop the apply.
		if (getCheckBox(AUTOMATIC).isSelected()) {
			book.setDefaultRowHeightAutomatic(true);
		} else {
			book.setDefaultRowHeight(parseInt(getTextField(VALUE)));
		}
	}
}
