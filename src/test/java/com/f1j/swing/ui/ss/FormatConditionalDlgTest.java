/*
 * Checks what FormatConditionalDlg.setConditions leaves on a selected column when it gets the
 * dialog's per-condition arrays. It first applies three conditions and reads each cell's effective
 * bold. It then applies a single empty condition and expects every conditional format to be gone.
 */
package com.f1j.swing.ui.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellFormat;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.swing.engine.ss.JBook;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Conditional formatting: what the dialog gives the selection on OK.
 */
public class FormatConditionalDlgTest
{
	@BeforeClass
	public static void headless()
	{
		// The property is set before any test creates a JBook, so AWT-backed code can run without
		// a display.
		System.setProperty("java.awt.headless", "true");
	}

	/** An empty condition is dropped; between takes both formulas; no condition left removes them. */
	@Test
	public void conditionsOfTheDialogFormatTheSelection() throws Exception, Throwable
	{
		JBook book = new JBook();
		for (int r = 0; r < 3; r++)
			book.setNumber(r, 0, r * 3);
		SheetImpl sheet = (SheetImpl) book.getBook().getSheet(0);
		CellFormat bold = new CellFormat((BookImpl) book.getBook());
		bold.font().setBold(true);
		book.setSelection(0, 0, 2, 0);
		// Rows 0 to 2 hold 0, 3 and 6. Only the first condition's bounds 2 and 4 bracket a value,
		// the 3 in row 1, so only that cell turns bold. The empty second condition is dropped,
		// which leaves two formats.
		FormatConditionalDlg.setConditions(book, new int[] { 1, 1, 1 }, new int[] { 1, 3, 2 },
				new String[] { "2", "", "=1" }, new String[] { "4", "", "7" }, new CellFormat[] { bold, null, null });
		assertEquals(2, book.getConditionalFormats().length);
		assertFalse(sheet.getEffectiveFormat(sheet.getCell(0, 0), 0, 0, null).font.bold);
		assertTrue(sheet.getEffectiveFormat(sheet.getCell(1, 0), 1, 0, null).font.bold);
		assertFalse(sheet.getEffectiveFormat(sheet.getCell(2, 0), 2, 0, null).font.bold);

		// A lone condition with empty formulas is dropped as well, so nothing is left and the
		// earlier formats are removed.
		FormatConditionalDlg.setConditions(book, new int[] { 1 }, new int[] { 3 }, new String[] { "" }, new String[] { "" },
				new CellFormat[] { bold });
		assertEquals(0, book.getConditionalFormats().length);
		assertFalse(sheet.getEffectiveFormat(sheet.getCell(1, 0), 1, 0, null).font.bold);
	}
}
