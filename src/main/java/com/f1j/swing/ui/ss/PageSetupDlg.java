package com.f1j.swing.ui.ss;

import com.f1j.stdgui.tools.UnitConverter;
import com.f1j.swing.engine.ss.JBook;

import javax.swing.JTextField;

/**
 * The page setup of the sheet: the margins (held in inches, shown in the unit of the locale),
 * the orientation, printed grid lines, and the header and footer.
 */
public class PageSetupDlg extends SheetDialog {
	private final UnitConverter converter;
	/**
	 * Read in populate and reused when parsing, so typed margins are read in the unit they were
	 * shown in.
	 */
	private short unit;

	public PageSetupDlg(JBook book) {
		super(book, 1073741847);
		converter = new UnitConverter(getGroup());
	}

	public void populate() {
		unit = converter.getUnit();
		getTextField(MARGIN_LEFT).setText(converter.convert(book.getPrintLeftMargin(), unit, (short) 2));
		getTextField(MARGIN_TOP).setText(converter.convert(book.getPrintTopMargin(), unit, (short) 2));
		getTextField(MARGIN_RIGHT).setText(converter.convert(book.getPrintRightMargin(), unit, (short) 2));
		getTextField(MARGIN_BOTTOM).setText(converter.convert(book.getPrintBottomMargin(), unit, (short) 2));
		getCheckBox(LANDSCAPE).setSelected(book.isPrintLandscape());
		getCheckBox(PRINT_GRIDLINES).setSelected(book.isPrintGridLines());
		getTextField(HEADER).setText(book.getPrintHeader());
		getTextField(FOOTER).setText(book.getPrintFooter());
	}

	/** The margin typed, in inches; an entry that is no length stops the apply at the field. */
	private double readMargin(JTextField field) throws Throwable {
		// Negative margins are refused as well as text that does not parse.
		if (!converter.parse(field.getText(), unit, (short) 2) || converter.value < 0) {
			getContext().setSource(field, com.f1j.stdgui.ui.ss.Resources.class, 1073741847);
			throw getContext();
		}
		return converter.value;
	}

	public void set() throws Throwable {
		// All four margins are read before any is set, so one bad field leaves the book's margins
		// unchanged.
		double left = readMargin(getTextField(MARGIN_LEFT));
		double top = readMargin(getTextField(MARGIN_TOP));
		double right = readMargin(getTextField(MARGIN_RIGHT));
		double bottom = readMargin(getTextField(MARGIN_BOTTOM));
		book.setPrintLeftMargin(left);
		book.setPrintTopMargin(top);
		book.setPrintRightMargin(right);
		book.setPrintBottomMargin(bottom);
		book.setPrintLandscape(getCheckBox(LANDSCAPE).isSelected());
		book.setPrintGridLines(getCheckBox(PRINT_GRIDLINES).isSelected());
		book.setPrintHeader(getTextField(HEADER).getText());
		book.setPrintFooter(getTextField(FOOTER).getText());
	}
}
