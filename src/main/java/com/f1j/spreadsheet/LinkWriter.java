package com.f1j.spreadsheet;

/**
 * The calculation engine's writer of references between sheets and books: it numbers the
 * sheets and books that formulas refer to before the formulas are written.
 */
public interface LinkWriter extends CalcWriter
{
	/**
	 * Collects the references of the sheet (of the whole book when global).
	 */
	public void prepareIndices(SheetImpl sheet, boolean global);

	/**
	 * The number a reference to the sheet is written with.
	 */
	public int getSheetIndex(SheetImpl sheet);
}
