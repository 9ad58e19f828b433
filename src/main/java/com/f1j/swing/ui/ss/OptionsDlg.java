/*
 * Mirrors seven book settings as six check boxes and one number field; populate reads each one
 * from the book, and set writes each back in the same order.
 */
package com.f1j.swing.ui.ss;

import com.f1j.swing.engine.ss.JBook;

/**
 * The view and calculation options of the book: grid lines, row and column headings, zero
 * values, automatic recalculation, and iteration with its most steps.
 */
public class OptionsDlg extends SheetDialog {
	public OptionsDlg(JBook book) {
		super(book, 1073741846);
	}

	public void populate() {
		getCheckBox(GRIDLINES).setSelected(book.isShowGridLines());
		getCheckBox(ROW_HEADING).setSelected(book.isShowRowHeading());
		getCheckBox(COL_HEADING).setSelected(book.isShowColHeading());
		getCheckBox(ZERO_VALUES).setSelected(book.isShowZeroValues());
		getCheckBox(AUTO_RECALC).setSelected(book.isAutoRecalc());
		getCheckBox(ITERATION).setSelected(book.isIterationEnabled());
		getTextField(ITERATION_MAX).setText(Integer.toString(book.getIterationMax()));
	}

	public void set() throws Throwable {
		// The limit is parsed before any setter runs, so if parsing throws, no option has been
		// changed yet.
		int iterationMax = parseInt(getTextField(ITERATION_MAX));
		book.setShowGridLines(getCheckBox(GRIDLINES).isSelected());
		book.setShowRowHeading(getCheckBox(ROW_HEADING).isSelected());
		book.setShowColHeading(getCheckBox(COL_HEADING).isSelected());
		book.setShowZeroValues(getCheckBox(ZERO_VALUES).isSelected());
		book.setAutoRecalc(getCheckBox(AUTO_RECALC).isSelected());
		// The iteration switch and its step limit are written separately, and the limit is stored
		// even when iteration is unticked.
		book.setIterationEnabled(getCheckBox(ITERATION).isSelected());
		book.setIterationMax(iterationMax);
	}
}
