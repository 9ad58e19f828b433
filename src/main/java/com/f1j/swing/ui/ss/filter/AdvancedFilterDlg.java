package com.f1j.swing.ui.ss.filter;

import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.Range;
import com.f1j.spreadsheet.RangeRef;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.stdgui.ui.ss.Resources;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.Dialog;
import com.quavivan.util.F1Exception;

import javax.swing.JTextField;

/**
 * Advanced filter: the rows of the list range (headers in its first row) that match the criteria
 * range are shown in place, the others hidden, or copied to the extract range; unique records
 * only drops repeated rows. Built from its template of the sheet dialog resources like the other
 * sheet dialogs; the control ids are 0x40020000 plus the control's index.
 */
public class AdvancedFilterDlg extends Dialog {
	/** The radio buttons: filter in place, copy to another location. */
	static final int OPTION1 = 1073872909;
	static final int LIST_RANGE = 1073872947;
	static final int CRITERIA_RANGE = 1073872948;
	static final int COPY_TO = 1073872949;
	static final int UNIQUE = 1073872950;
	/** The message of a reference that does not read. */
	private static final int BAD_REFERENCE = 1073741844;

	private final JBook book;

	public AdvancedFilterDlg(JBook book) {
		super(book, book.getAdapter(), book.getAdapter().getGroup(), Resources.lockAndGetResources(book.getAdapter().getGroup()),
				true, 1073741849, 0);
		this.book = book;
	}

	/** The list is the selection, or the region around the active cell when one cell is selected. */
	public void populate() {
		try {
			SheetImpl sheet = book.getSSView().getCurrentSheet();
			CellRange list = new CellRange(book.getSelStartRow(), book.getSelStartCol(), book.getSelEndRow(), book.getSelEndCol());
			// A single cell is widened to the region around it before being shown.
			if (list.isSingleCell())
				sheet.expandArea(list, 0);
			getTextField(LIST_RANGE).setText(book.formatRCNr(list.getRow1(), list.getCol1(), true) + ":"
					+ book.formatRCNr(list.getRow2(), list.getCol2(), true));
		} catch (Throwable t) {
			handleError(t);
		}
		// Filtering in place is the default.
		getRadioButton(OPTION1).setSelected(true);
	}

	public void set() throws Throwable {
		RangeRef list = readRange(getTextField(LIST_RANGE));
		// An empty criteria field gives null, so every row passes.
		RangeRef criteria = getTextField(CRITERIA_RANGE).getText().trim().length() == 0 ? null : readRange(getTextField(CRITERIA_RANGE));
		// The copy-to field is only read when copying is chosen; otherwise it is ignored even if
		// it does not read.
		RangeRef extract = getRadioButton(OPTION1 + 1).isSelected() ? readRange(getTextField(COPY_TO)) : null;
		filter(list, criteria, extract, getCheckBox(UNIQUE).isSelected());
	}

	/** The reference typed in the field; one that does not read is reported at the field. */
	private RangeRef readRange(JTextField field) throws F1Exception {
		// Set before parsing, so a reference that fails to read is reported at this field.
		getContext().setSource(field, Resources.class, BAD_REFERENCE);
		String text = field.getText().trim();
		// A leading "=" is allowed: "=A1:B5" and "A1:B5" read the same.
		return book.formulaToRangeRefLocal(text.startsWith("=") ? text.substring(1) : text);
	}

	/**
	 * Filters the list by the criteria (null: every row passes), in place when extract is null,
	 * else copying the rows found to extract. Criteria and extract range must be on the list's
	 * sheet.
	 */
	static void filter(RangeRef list, RangeRef criteria, RangeRef extract, boolean unique) throws F1Exception {
		SheetImpl sheet = list.sheet;
		Range listRange = sheet.getRange(list.getRow1(), list.getCol1(), list.getRow2(), list.getCol2());
		// In place, the list itself is the target of the filter.
		RangeRef target = extract != null ? extract : list;
		Range targetRange = target.sheet.getRange(target.getRow1(), target.getCol1(), target.getRow2(), target.getCol2());
		Range criteriaRange = criteria == null ? null
				: criteria.sheet.getRange(criteria.getRow1(), criteria.getCol1(), criteria.getRow2(), criteria.getCol2());
		// The second argument is true only when copying to the extract range.
		listRange.advancedFilter(targetRange, extract != null, unique, criteriaRange);
	}
}
