package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

import java.awt.event.ActionEvent;

/**
 * Defines, changes and deletes the book's names: the list holds the names shown in dialogs;
 * choosing one shows what it refers to. Add defines the name typed as the reference typed
 * (a new selection is offered as the reference of a new name).
 */
public class DefinedNameTabDlg extends SheetDialog {
	public DefinedNameTabDlg(JBook book) {
		super(book, 1073741838);
	}

	public void populate() {
		fillList();
		getTextField(REFERS_TO).setText("=" + book.getSelection());
	}

	private void fillList() {
		java.util.List names = new java.util.ArrayList();
		try {
			// Only names marked to show in dialogs are listed, so list positions need not match
			// the book's name indices.
			for (int i = 0; i < book.getDefinedNameCount(); i++) {
				if (book.isShowDefinedNameInDlg(i))
					names.add(book.getDefinedName(i));
			}
		} catch (Throwable t) {
			// An error while listing still fills the list with the names read before it.
			handleError(t);
		}
		getListPane(LIST).setItems(names.toArray());
	}

	public void valueChanged(javax.swing.event.ListSelectionEvent e) {
		Object name = getListPane(LIST).getList().getSelectedValue();
		if (name != null) {
			getTextField(NAME_TEXT).setText(name.toString());
			try {
				getTextField(REFERS_TO).setText("=" + book.getDefinedNameLocal(name.toString()));
			} catch (Throwable t) {
				handleError(t);
			}
		}
	}

	/** Defines the name typed; false when there is no name. */
	private boolean defineName() throws Throwable {
		String name = getTextField(NAME_TEXT).getText().trim();
		if (name.length() == 0)
			return false;
		String refersTo = getTextField(REFERS_TO).getText().trim();
		// The field shows references with a leading '=' (see populate); only what follows it is
		// stored.
		if (refersTo.startsWith("="))
			refersTo = refersTo.substring(1);
		getContext().setSource(getTextField(REFERS_TO), com.f1j.stdgui.ui.ss.Resources.class, 1073741844);
		book.setDefinedNameLocal(name, refersTo);
		return true;
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source != getButton(ADD) && source != getButton(DELETE))
			return;
		getLock();
		try {
			if (source == getButton(ADD)) {
				defineName();
			} else {
				Object name = getListPane(LIST).getList().getSelectedValue();
				if (name != null)
					book.deleteDefinedName(name.toString());
			}
			// Refill after Add or Delete so the list matches the book's names again.
			fillList();
		} catch (Throwable t) {
			handleError(t);
		} finally {
			releaseLock();
		}
	}

	public void set() throws Throwable {
		defineName();
	}
}
