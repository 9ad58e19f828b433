package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

/**
 * Selects the reference typed (a range, a cell or a defined name) and scrolls it into view; the
 * list offers the book's defined names.
 */
public class GotoDlg extends SheetDialog {
	public GotoDlg(JBook book) {
		super(book, 1073741828);
	}

	public void populate() {
		int count = book.getDefinedNameCount();
		String[] names = new String[count];
		try {
			for (int i = 0; i < count; i++)
				names[i] = book.getDefinedName(i);
		} catch (Throwable t) {
			// On an error the entries not yet read stay null, but the list is still filled.
			handleError(t);
		}
		getListPane(LIST).setItems(names);
		getTextField(VALUE).setText(book.getSelection());
	}

	public void valueChanged(javax.swing.event.ListSelectionEvent e) {
		Object name = getListPane(LIST).getList().getSelectedValue();
		// Picking a name replaces the typed reference; set then selects what the field holds.
		if (name != null)
			getTextField(VALUE).setText(name.toString());
	}

	public void set() throws Throwable {
		getContext().setSource(getTextField(VALUE), com.f1j.stdgui.ui.ss.Resources.class, 1073741844);
		book.setSelection(getTextField(VALUE).getText().trim());
		book.showActiveCell();
	}
}
