package com.f1j.swing.ui.ss;

import com.f1j.spreadsheet.FindReplaceInfo;
import com.f1j.swing.engine.ss.JBook;

import java.awt.event.ActionEvent;

/**
 * Finds the text in the cells of the selection (or of the sheet), one match after the other;
 * each match becomes the active cell. The search goes on from the last match while the text and
 * the options stay the same.
 */
public class FindDlg extends SheetDialog {
	protected FindReplaceInfo state;
	private String lastText;
	private int lastOptions;

	public FindDlg(JBook book) {
		super(book, 1073741829);
	}

	FindDlg(JBook book, int dialogId) {
		super(book, dialogId);
	}

	int getSearchOptions() {
		int options = 0;
		if (getCheckBox(MATCH_CASE).isSelected())
			options |= SEARCH_MATCH_CASE;
		if (getCheckBox(ENTIRE_CELL).isSelected())
			options |= SEARCH_ENTIRE_CELL;
		// The formulas box may be absent from this dialog's layout, hence the null check.
		if (getCheckBox(SEARCH_FORMULAS) != null && getCheckBox(SEARCH_FORMULAS).isSelected())
			options |= SEARCH_IN_FORMULAS;
		return options;
	}

	/** Goes to the next match; false, with a message, when there is none. */
	boolean findNext() throws Throwable {
		String text = getTextField(FIND_TEXT).getText();
		int options = getSearchOptions();
		// Any change of text or options restarts from the first match instead of going on from the
		// old one.
		if (state == null || !text.equals(lastText) || options != lastOptions) {
			state = book.findFirst(text, options);
			lastText = text;
			lastOptions = options;
		} else {
			state = book.findNext(text, options, state);
		}
		// No match from either search leaves state null, so the next search starts over.
		if (state == null) {
			javax.swing.JOptionPane.showMessageDialog(this, getMessage(1073741842), getTitle(), javax.swing.JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		// The match may lie on another sheet, so switch to it before setting the active cell.
		book.setSheet(state.getSheet());
		book.setActiveCell(state.getRow(), state.getCol());
		book.showActiveCell();
		return true;
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == getButton(FIND_NEXT)) {
			getLock();
			try {
				findNext();
			} catch (Throwable t) {
				handleError(t);
			} finally {
				releaseLock();
			}
		}
	}

	public void set() throws Throwable {
		findNext();
	}
}
