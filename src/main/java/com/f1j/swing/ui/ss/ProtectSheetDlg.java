package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

/**
 * Protects the sheet, with a password typed twice; unticking the box removes the protection,
 * which needs the sheet's password.
 */
public class ProtectSheetDlg extends SheetDialog {
	public ProtectSheetDlg(JBook book) {
		super(book, 1073741833);
	}

	public void populate() {
		getCheckBox(AUTOMATIC).setSelected(book.isSheetProtected());
	}

	public void set() throws Throwable {
		String password = new String(((javax.swing.JPasswordField) getTextField(PASSWORD)).getPassword());
		boolean protect = getCheckBox(AUTOMATIC).isSelected();
		// The confirmation is compared only when protecting; removing protection reads the
		// password once.
		if (protect) {
			String confirm = new String(((javax.swing.JPasswordField) getTextField(CONFIRM)).getPassword());
			if (!password.equals(confirm))
				getContext().addError(getTextField(CONFIRM), com.f1j.stdgui.ui.ss.Resources.class, 1073741843);
		}
		int sheet = book.getSheet();
		// An empty password is passed as null; the sheet's current protection flags are kept.
		book.setSheetProtection(sheet, protect, password.length() == 0 ? null : password, book.getSheetProtectionFlags(sheet));
	}
}
