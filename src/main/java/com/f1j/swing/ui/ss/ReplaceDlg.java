package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

import java.awt.event.ActionEvent;

/**
 * Finds the text as FindDlg does and replaces it: in the match found last, or in every match.
 */
public class ReplaceDlg extends FindDlg {
	public ReplaceDlg(JBook book) {
		super(book, 1073741830);
	}

	/** Replaces in the current match and goes to the next; false when there is none. */
	boolean replaceNext() throws Throwable {
		// With no current match, find one first; nothing found ends here.
		if (state == null && !findNext())
			return false;
		boolean more = book.replace(getTextField(FIND_TEXT).getText(), getTextField(REPLACE_TEXT).getText(), getSearchOptions(), state);
		if (!more) {
			// Clearing state makes the next find start again from the first match.
			state = null;
			return false;
		}
		book.setSheet(state.getSheet());
		book.setActiveCell(state.getRow(), state.getCol());
		book.showActiveCell();
		return true;
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == getButton(REPLACE) || source == getButton(REPLACE_ALL)) {
			getLock();
			try {
				if (source == getButton(REPLACE)) {
					replaceNext();
				} else {
					// Replace All restarts from the first match, then replaces until none remain.
					state = null;
					if (findNext())
						while (replaceNext())
							;
				}
			} catch (Throwable t) {
				handleError(t);
			} finally {
				releaseLock();
			}
		} else {
			super.actionPerformed(e);
		}
	}
}
