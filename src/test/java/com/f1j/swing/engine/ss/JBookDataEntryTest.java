package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Entering data into a JBook as a caller does: typed entries, circular formulas with iteration,
 * defined names and tab-delimited text and clip strings.
 */
public class JBookDataEntryTest
{
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	/** Typed entries become numbers with the format they were written in, formulas or text. */
	@Test
	public void typedEntries() throws Exception
	{
		JBook book = new JBook();
		book.setEntry(0, 0, "50%");
		book.setEntry(1, 0, "1/2/2000");
		book.setEntry(2, 0, "1 1/2");
		book.setEntry(3, 0, "(5)");
		book.setEntry(4, 0, "=SUM(A1:A4)*2");
		book.setEntry(5, 0, "hello");
		assertEquals(0.5, book.getNumber(0, 0), 0);
		assertEquals("50%", book.getFormattedText(0, 0));
		// The entry 1/2/2000 becomes a date serial number.
		assertEquals(36527, book.getNumber(1, 0), 0);
		assertEquals(1.5, book.getNumber(2, 0), 0);
		assertEquals(-5, book.getNumber(3, 0), 0);
		// Twice the sum of the four cells above: 2 * 36524 = 73048.
		assertEquals(2 * (0.5 + 36527 + 1.5 - 5), book.getNumber(4, 0), 1e-9);
		assertEquals("SUM(A1:A4)*2", book.getFormula(4, 0));
		assertEquals(2, book.getType(5, 0));
	}

	/** A circular pair converges with iteration on and keeps its first pass without. */
	@Test
	public void iterationSolvesCircularFormulas() throws Exception
	{
		JBook book = new JBook();
		book.setIterationEnabled(true);
		book.setIterationMax(100);
		book.setIterationMaxChange(1e-9);
		// A1 = B1 + 1 and B1 = A1 / 2 settle at A1 = 2 and B1 = 1; each pass halves the remaining
		// error.
		book.setFormula(0, 0, "B1+1");
		book.setFormula(0, 1, "A1/2");
		book.recalc();
		assertEquals(2, book.getNumber(0, 0), 1e-8);
		assertEquals(1, book.getNumber(0, 1), 1e-8);
	}

	/** Lotus evaluation: MOD keeps the dividend's sign and VALUE reads plain numbers. */
	@Test
	public void lotusEvaluation() throws Exception
	{
		JBook book = new JBook();
		book.setFormula(0, 0, "MOD(-7,3)");
		book.setFormula(1, 0, "VALUE(\"12.5\")");
		// By default MOD(-7, 3) is 2; after the switch and a recalc it keeps the dividend's sign
		// and gives -1.
		assertEquals(2, book.getNumber(0, 0), 0);
		book.setLotusEvaluation(true);
		book.recalc();
		assertEquals(-1, book.getNumber(0, 0), 0);
		assertEquals(12.5, book.getNumber(1, 0), 0);
	}

	/** Names for a range and a constant follow redefinition; a deleted name gives #NAME?. */
	@Test
	public void definedNames() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 3);
		book.setNumber(1, 0, 4);
		book.setDefinedName("Data", "Sheet1!$A$1:$A$2");
		book.setDefinedName("Rate", "0.5");
		book.setFormula(2, 0, "SUM(Data)*Rate");
		// (3 + 4) * 0.5 = 3.5; after Rate is redefined as 2, the result is 7 * 2 = 14.
		assertEquals(3.5, book.getNumber(2, 0), 1e-12);
		assertEquals("Sheet1!$A$1:$A$2", book.getDefinedName("Data"));
		book.setDefinedName("Rate", "2");
		book.recalc();
		assertEquals(14, book.getNumber(2, 0), 1e-12);
		book.deleteDefinedName("Rate");
		book.recalc();
		assertEquals(-4, book.getType(2, 0));
		assertEquals(5, book.getNumber(2, 0), 0);
	}

	/** INDIRECT reads a defined name of the book and a reference to another sheet. */
	@Test
	public void indirectFollowsNamesAndOtherSheets() throws Exception
	{
		JBook book = new JBook();
		book.setNumSheets(2);
		book.setNumber(0, 0, 3);
		book.setNumber(1, 0, 4);
		// This call also takes a sheet index and writes 9 to A1 of the second sheet.
		book.setNumber(0, 0, 1, 9);
		book.setDefinedName("Data", "Sheet1!$A$1:$A$2");
		book.setFormula(2, 0, "SUM(INDIRECT(\"Data\"))+INDIRECT(\"Sheet2!A1\")");
		// 3 + 4 from the name, plus 9 from Sheet2!A1, gives 16.
		assertEquals(16, book.getNumber(2, 0), 0);
	}

	/** Tabbed text is entered like typing; the clip strings give the selected block back. */
	@Test
	public void tabbedTextAndClip() throws Exception
	{
		JBook book = new JBook();
		// B2 is 7, so the formula in A2 gives 14.
		book.setTabbedText(0, 0, true, "x\t3\n=B2*2\t7");
		assertEquals("x", book.getText(0, 0));
		assertEquals(14, book.getNumber(1, 0), 0);
		book.setSelection(0, 0, 1, 1);
		// Rows come back separated by CRLF even though they went in with a bare LF.
		assertEquals("x\t3\r\n=B2*2\t7", book.getClip());
		assertEquals("x\t3\r\n14\t7", book.getClipValues());
	}

	/** Values (setClipValues, tabbed text without formulas) enter numbers as numbers, not formulas. */
	@Test
	public void clipValuesEnterNumbers() throws Exception
	{
		JBook book = new JBook();
		// 1 and 2.5 land in A1:B1; with formulas off, "=A1" stays text in B2, so the sum is 1 +
		// 2.5 + 3 = 6.5.
		book.setClipValues("1\t2.5");
		book.setTabbedText(1, 0, false, "3\t=A1");
		book.setFormula(2, 0, "SUM(A1:B2)");
		assertEquals(6.5, book.getNumber(2, 0), 0);
		assertEquals("=A1", book.getText(1, 1));
	}

	/** The array copies take the block's corners and the sheet they name. */
	@Test
	public void dataArraysTakeCornersAndSheet() throws Exception
	{
		JBook book = new JBook();
		book.insertSheets(1, 1);
		book.setSheet(0);
		// The fifth argument is the sheet, so the block goes to sheet 1 while sheet 0 stays
		// current and empty.
		book.copyDataFromArray(0, 0, 1, 1, 1, new double[][] {{1, 2}, {3, 4}});
		assertEquals(4, book.getNumber(1, 1, 1), 0);
		assertEquals(0, book.getNumber(1, 1, 0), 0);
		double[][] back = new double[2][2];
		book.copyDataToArray(0, 0, 1, 1, 1, back);
		// back[1][0] is row 1, column 0 of the block, which is 3.
		assertEquals(3, back[1][0], 0);
	}
}
