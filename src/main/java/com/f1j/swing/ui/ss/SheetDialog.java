package com.f1j.swing.ui.ss;

import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Dialog;

/**
 * Base of the sheet dialogs the designer opens by class name: each is made for a JBook, built from
 * its template of the sheet dialog resources, filled from the book and applied to it on OK. The
 * control ids are 0x40020000 plus the control's index.
 */
abstract class SheetDialog extends Dialog {
	/**
	 * Control index 0 of the template; OPTION1 below is index 13, FONT_NAME index 21.
	 */
	static final int VALUE = 1073872896;
	static final int AUTOMATIC = 1073872897;
	static final int FIND_TEXT = 1073872898;
	static final int REPLACE_TEXT = 1073872899;
	static final int MATCH_CASE = 1073872900;
	static final int ENTIRE_CELL = 1073872901;
	static final int FIND_NEXT = 1073872902;
	static final int REPLACE = 1073872903;
	static final int REPLACE_ALL = 1073872904;
	static final int PASSWORD = 1073872905;
	static final int CONFIRM = 1073872906;
	static final int SEARCH_FORMULAS = 1073872907;
	static final int LIST = 1073872908;
	static final int OPTION1 = 1073872909;
	static final int FONT_NAME = 1073872917;
	static final int FONT_SIZE = 1073872918;
	static final int NAME_TEXT = 1073872920;
	static final int REFERS_TO = 1073872921;
	static final int ADD = 1073872922;
	static final int DELETE = 1073872923;
	static final int ADDRESS = 1073872924;
	static final int KEY1 = 1073872925;
	static final int DESCENDING1 = 1073872928;
	static final int BY_ROWS = 1073872931;
	static final int GRIDLINES = 1073872932;
	static final int ROW_HEADING = 1073872933;
	static final int COL_HEADING = 1073872934;
	static final int ZERO_VALUES = 1073872935;
	static final int AUTO_RECALC = 1073872936;
	static final int ITERATION = 1073872937;
	static final int ITERATION_MAX = 1073872938;
	static final int MARGIN_LEFT = 1073872939;
	static final int MARGIN_TOP = 1073872940;
	static final int MARGIN_RIGHT = 1073872941;
	static final int MARGIN_BOTTOM = 1073872942;
	static final int LANDSCAPE = 1073872943;
	static final int PRINT_GRIDLINES = 1073872944;
	static final int HEADER = 1073872945;
	static final int FOOTER = 1073872946;

	/** Bits of the book's search options. */
	static final int SEARCH_MATCH_CASE = 1;
	/**
	 * The bits combine, so match case with search in formulas is 1 | 4 = 5.
	 */
	static final int SEARCH_ENTIRE_CELL = 2;
	static final int SEARCH_IN_FORMULAS = 4;

	protected final JBook book;

	/**
	 * The resources of the adapter's group are locked and read for the dialog; it is always modal.
	 */
	SheetDialog(JBook book, int dialogId) {
		super(book, book.getAdapter(), book.getAdapter().getGroup(), Resources.lockAndGetResources(book.getAdapter().getGroup()),
				true, dialogId, 0);
		this.book = book;
	}

	/** The index of the selected one of the count radio buttons from OPTION1, or -1. */
	int getOption(int count) {
		for (int i = 0; i < count; i++) {
			if (getRadioButton(OPTION1 + i).isSelected())
				return i;
		}
		// No radio button of the first count is selected.
		return -1;
	}

	/**
	 * index counts from OPTION1 and must name an existing radio button of the template.
	 */
	void setOption(int index) {
		getRadioButton(OPTION1 + index).setSelected(true);
	}

	/**
	 * Looks the string up in this dialog's resources, not the book's.
	 */
	String getMessage(int id) {
		return resources.getString(id);
	}
}
