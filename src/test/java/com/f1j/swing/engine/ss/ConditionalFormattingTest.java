/*
 * Gives cells B1:B3 two conditional formats through the book, then checks the effective format the
 * sheet computes for B2 and B3. Each ConditionalFormat is built for the first sheet by setting its
 * public fields directly: type, operator, formula text and a CellFormat from the book. The formats
 * are applied as an ordered array to the current selection.
 */
package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellFormat;
import com.f1j.spreadsheet.CellFormatState;
import com.f1j.spreadsheet.ConditionalFormat;
import com.f1j.spreadsheet.SheetImpl;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Conditions given to the selected cells decide the format each cell is painted with;
 * the first condition that holds wins, and a formula's relative references move with the cell.
 */
public class ConditionalFormattingTest
{
	/**
	 * Runs before any JBook in this class is constructed.
	 */
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	public void firstConditionThatHoldsFormatsTheCell() throws Exception
	{
		JBook book = new JBook();
		// A1 holds 5 and B1:B3 hold 3, 8 and 2.
		book.setNumber(0, 0, 5);
		book.setNumber(0, 1, 3);
		book.setNumber(1, 1, 8);
		book.setNumber(2, 1, 2);
		SheetImpl sheet = (SheetImpl) book.getBook().getSheet(0);

		ConditionalFormat above = new ConditionalFormat(sheet);
		above.type = 1;
		above.operator = 5;
		// $A$1 is absolute, so every cell in the range is compared with the 5 in A1.
		above.m_formula1.text = "$A$1";
		above.format = new CellFormat((BookImpl) book.getBook());
		above.format.font().setBold(true);
		above.format.setPattern((short) 1);
		ConditionalFormat small = new ConditionalFormat(sheet);
		small.type = 2;
		// The relative B1 is written for the selection's first cell. For B3 it reads B3, whose 2
		// is below 4; for B2 it reads 8, which is not.
		small.m_formula1.text = "=B1<4";
		small.format = new CellFormat((BookImpl) book.getBook());
		small.format.font().setItalic(true);

		// Selects B1:B3, the range the conditions are applied to.
		book.setSelection(0, 1, 2, 1);
		book.setConditionalFormats(new ConditionalFormat[] { above, small });
		assertEquals(2, book.getConditionalFormats().length);

		// B2 gets bold and pattern 1 from the first format, and no italic.
		CellFormatState b2 = sheet.getEffectiveFormat(sheet.getCell(1, 1), 1, 1, null);
		assertTrue(b2.font.bold);
		assertEquals(1, b2.pattern);
		assertFalse(b2.font.italic);
		// B3 takes the italic of the formula condition and none of the first format's bold.
		CellFormatState b3 = sheet.getEffectiveFormat(sheet.getCell(2, 1), 2, 1, null);
		assertTrue(b3.font.italic);
		assertFalse(b3.font.bold);
		// The cell's own stored format stays without italic, so the condition changes only the
		// effective format.
		assertFalse(sheet.getCell(2, 1).format.font.italic);
	}
}
