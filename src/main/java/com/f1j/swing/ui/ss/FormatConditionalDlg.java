package com.f1j.swing.ui.ss;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellFormat;
import com.f1j.spreadsheet.CellFormula;
import com.f1j.spreadsheet.ConditionalFormat;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.swing.engine.ss.JBook;

import java.awt.event.ActionEvent;

/**
 * Conditional formatting of the selected cells: up to three conditions, each a test (the cell
 * value compared by an operator with one or two formulas, or a formula that must be true) and
 * the format applied when it holds; the first condition that holds formats the cell. A condition
 * whose first formula is empty is dropped. Format opens the Format Cells pages on the
 * condition's format.
 */
public class FormatConditionalDlg extends SheetDialog {
	/** Per condition i: its test combo (cell value, formula) at CONDITION_TYPE + i, and so on. */
	static final int CONDITION_TYPE = 1073872951;
	static final int CONDITION_OPERATOR = 1073872954;
	static final int CONDITION_FORMULA1 = 1073872957;
	static final int CONDITION_FORMULA2 = 1073872960;
	static final int CONDITION_FORMAT = 1073872963;
	/**
	 * The controls of condition i sit at each base id plus i, for i below this count.
	 */
	static final int CONDITION_COUNT = 3;

	/**
	 * One format per condition, made fresh in populate; Format edits these in place and set passes
	 * them on.
	 */
	private final CellFormat[] formats = new CellFormat[CONDITION_COUNT];

	public FormatConditionalDlg(JBook book) {
		super(book, 1073741848);
	}

	public void populate() {
		try {
			ConditionalFormat[] conditions = book.getConditionalFormats();
			BookImpl bookImpl = (BookImpl) book.getBook();
			for (int i = 0; i < CONDITION_COUNT; i++) {
				// Rows past the book's conditions get a blank format and leave their controls as
				// they are.
				ConditionalFormat condition = i < conditions.length ? conditions[i] : null;
				formats[i] = new CellFormat(bookImpl);
				if (condition == null)
					continue;
				if (condition.format != null)
					formats[i].copy(condition.format, null);
				// Type 2 (formula) shows as combo index 1, any other type as 0; operators start at
				// 1, combo indices at 0.
				getComboBox(CONDITION_TYPE + i).setSelectedIndex(condition.type == 2 ? 1 : 0);
				if (condition.type == 1)
					getComboBox(CONDITION_OPERATOR + i).setSelectedIndex(condition.operator - 1);
				getTextField(CONDITION_FORMULA1 + i).setText(formulaText(bookImpl, condition.m_formula1));
				getTextField(CONDITION_FORMULA2 + i).setText(formulaText(bookImpl, condition.m_formula2));
			}
		} catch (Throwable t) {
			handleError(t);
		}
	}

	/** The text of a condition's formula as typed, else as its compiled form reads. */
	private String formulaText(BookImpl bookImpl, CellFormula formula) throws Throwable {
		// Typed text wins; else the compiled formula is turned back into text relative to the
		// selection's first cell.
		if (formula.text != null)
			return formula.text;
		if (formula.formula == null)
			return "";
		String text = CellFormula.unparseFormula(bookImpl, formula.formula, book.getSelStartRow(), book.getSelStartCol(),
				bookImpl.getGroup().getBasicLocaleInfo());
		// A null result shows as empty, any other as the text after '='.
		return text == null ? "" : "=" + text;
	}

	/** Format opens the Format Cells pages on the condition's format; they store into it on OK. */
	public void actionPerformed(ActionEvent e) {
		for (int i = 0; i < CONDITION_COUNT; i++) {
			if (e.getSource() == getButton(CONDITION_FORMAT + i)) {
				final CellFormat format = formats[i];
				// This dialog edits the condition's format instead of the selection's; the empty
				// set keeps OK from writing to the cells.
				new FormatCellsDlg(book) {
					CellFormat getFormat() {
						return format;
					}

					public void set() {
					}
				}.setVisible(true);
				return;
			}
		}
		super.actionPerformed(e);
	}

	public void set() throws Throwable {
		int[] types = new int[CONDITION_COUNT];
		int[] operators = new int[CONDITION_COUNT];
		String[] formulas1 = new String[CONDITION_COUNT];
		String[] formulas2 = new String[CONDITION_COUNT];
		for (int i = 0; i < CONDITION_COUNT; i++) {
			// Combo index 1 maps back to type 2 and any other to type 1, the reverse of populate.
			types[i] = getComboBox(CONDITION_TYPE + i).getSelectedIndex() == 1 ? 2 : 1;
			operators[i] = getComboBox(CONDITION_OPERATOR + i).getSelectedIndex() + 1;
			formulas1[i] = getTextField(CONDITION_FORMULA1 + i).getText().trim();
			formulas2[i] = getTextField(CONDITION_FORMULA2 + i).getText().trim();
		}
		setConditions(book, types, operators, formulas1, formulas2, formats);
	}

	/**
	 * Gives the selected cells the conditions: type 1 compares the cell value by the operator
	 * (1 between, 2 not between, 3 =, 4 <>, 5 >, 6 <, 7 >=, 8 <=; only between and not between
	 * take the second formula), type 2 is a formula. A condition with no first formula is
	 * dropped, and none left removes the conditional formats.
	 */
	static void setConditions(JBook book, int[] types, int[] operators, String[] formulas1, String[] formulas2,
			CellFormat[] formats) throws Throwable {
		SheetImpl sheet = book.getSSView().getCurrentSheet();
		java.util.List conditions = new java.util.ArrayList();
		for (int i = 0; i < types.length; i++) {
			if (formulas1[i] == null || formulas1[i].length() == 0)
				continue;
			ConditionalFormat condition = new ConditionalFormat(sheet);
			condition.type = (short) types[i];
			// Formula conditions carry operator 0.
			condition.operator = (short) (types[i] == 1 ? operators[i] : 0);
			condition.m_formula1.text = formulas1[i];
			// Only between (1) and not between (2) keep a second formula.
			if (types[i] == 1 && operators[i] <= 2)
				condition.m_formula2.text = formulas2[i];
			// A missing format becomes a blank one, so every kept condition has a format.
			condition.format = formats[i] != null ? formats[i] : new CellFormat((BookImpl) book.getBook());
			conditions.add(condition);
		}
		book.setConditionalFormats((ConditionalFormat[]) conditions.toArray(new ConditionalFormat[conditions.size()]));
	}
}
