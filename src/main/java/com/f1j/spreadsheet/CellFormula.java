package com.f1j.spreadsheet;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.IndexObj;

/**
 * A shared formula slot of the book (validation rules and formats refer to it by index): the
 * parsed formula and the text it was entered as.
 */
public class CellFormula extends IndexObj
{
	public CellPoint2 formula;
	public String text;

	public void copy(Copyable other, CopyInfo info)
	{
		CellFormula source = (CellFormula) other;
		// The parsed formula is duplicated, not shared.
		formula = source.formula == null ? null : source.formula.duplicate(info);
		text = source.text;
	}

	public int compare(Copyable other, CopyInfo info)
	{
		if (!(other instanceof CellFormula))
			return 1;
		CellFormula o = (CellFormula) other;
		// Text is compared first: equal formulas entered as different text count as different.
		if (text == null ? o.text != null : !text.equals(o.text))
			return 1;
		// Two null formulas count as equal.
		return formula == o.formula || (formula != null && o.formula != null && formula.compare(o.formula, info) == 0) ? 0 : 1;
	}

	/**
	 * Parses a rule formula (validation) written in the locale, relative to the cell at row, col
	 * of the book's first sheet (in the order unparseFormula takes them); a leading '=' is dropped.
	 */
	public static CellPoint2 parseFormula(BookImpl book, String text, int row, int col, com.quavivan.util.BasicLocaleInfo locale)
			throws com.quavivan.util.F1Exception
	{
		// No text gives no formula rather than an error.
		if (text == null || text.length() == 0)
			return null;
		// Only one leading '=' is dropped: "==1" is parsed as "=1".
		if (text.charAt(0) == '=')
			text = text.substring(1);
		// Always resolved against sheet 0, with row and col as the base of relative references.
		return book.getFormulaEngine().parse(text, book, book.getSheet(0), row, col, 0, null, locale);
	}

	/** The text of a rule formula in the locale, as seen from the cell at row, col. */
	public static String unparseFormula(BookImpl book, CellPoint2 formula, int row, int col, com.quavivan.util.BasicLocaleInfo locale)
	{
		com.quavivan.util.TextBuffer text = book.getFormulaEngine().unparse(formula, book, book.getSheet(0), row, col, locale);
		return text == null ? null : text.toString();
	}
}
