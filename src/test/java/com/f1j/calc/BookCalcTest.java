package com.f1j.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.swing.engine.ss.JBook;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import org.junit.Test;

/**
 * The calculation jobs through a book: numbers, SUM and a distribution function recalculated
 * after a change, and the add-in functions that the engine loads by name; then, through a JBook,
 * Force Recalc, iteration and references to other sheets.
 */
public class BookCalcTest
{
	private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

	private static SheetImpl newSheet() throws Exception
	{
		BookImpl book = new BookImpl(GROUP);
		book.initialize(true);
		if (book.getSheetCount() == 0)
			book.setNumSheets(1);
		return book.getSheet(0);
	}

	/** SUM, NORMSDIST and an array product follow a changed input after a recalc; a zero divisor gives #DIV/0!. */
	@Test
	public void sumAndDistributionRecalc() throws Exception
	{
		SheetImpl sheet = newSheet();
		sheet.setNumber(0, 0, 1.5);
		sheet.setNumber(1, 0, 2.5);
		sheet.setNumber(2, 0, 3);
		sheet.setFormula(3, 0, "SUM(A1:A3)");
		sheet.setFormula(4, 0, "NORMSDIST(1.96)");
		sheet.setFormula(5, 0, "A4/(A1-1.5)");
		sheet.setFormula(6, 0, "SUM({1,2,3}*{4,5,6})");
		sheet.book.recalc();
		assertEquals(7.0, sheet.getNumber(3, 0), 1e-9);
		assertEquals(0.9750021, sheet.getNumber(4, 0), 1e-6);
		// Error names come from the resources (kept empty): the error is checked by kind (-4, formula
		// error) and code (2 #DIV/0!, 6 #NUM!).
		assertEquals(-4, sheet.getType(5, 0));
		assertEquals(2.0, sheet.getNumber(5, 0), 0);
		assertEquals(32.0, sheet.getNumber(6, 0), 1e-9);
		sheet.setNumber(0, 0, 10);
		sheet.book.recalc();
		assertEquals(15.5, sheet.getNumber(3, 0), 1e-9);
	}

	/** An array formula over a block: each cell shows its element; a plain formula shows the first. */
	@Test
	public void arrayFormulas() throws Exception
	{
		SheetImpl sheet = newSheet();
		sheet.setNumber(0, 0, 1);
		sheet.setNumber(1, 0, 2);
		sheet.setNumber(2, 0, 3);
		sheet.setArrayFormula(0, 2, 2, 2, "A1:A3*10");
		sheet.setFormula(0, 3, "{7,8,9}");
		sheet.book.recalc();
		assertEquals(10.0, sheet.getNumber(0, 2), 0);
		assertEquals(30.0, sheet.getNumber(2, 2), 0);
		assertEquals(7.0, sheet.getNumber(0, 3), 0);
	}

	/** Base conversions (two's complement at ten digits), working days and XNPV from the add-ins. */
	@Test
	public void addinFunctions() throws Exception
	{
		SheetImpl sheet = newSheet();
		sheet.setFormula(0, 0, "HEX2DEC(\"FFFFFFFFFF\")");
		sheet.setFormula(1, 0, "DEC2BIN(5,4)");
		sheet.setFormula(2, 0, "DEC2BIN(600)");
		sheet.setFormula(3, 0, "NETWORKDAYS(2,15)");
		sheet.setFormula(4, 0, "XNPV(0.1,{-100,110},{1,366})");
		sheet.book.recalc();
		assertEquals(-1.0, sheet.getNumber(0, 0), 0);
		assertEquals("0101", sheet.getText(1, 0));
		assertEquals(-4, sheet.getType(2, 0));
		assertEquals(6.0, sheet.getNumber(2, 0), 0);
		assertEquals(10.0, sheet.getNumber(3, 0), 0);
		assertTrue(Math.abs(sheet.getNumber(4, 0)) < 1e-9);
	}

	static boolean plainClassMade;

	/** A formula naming a class that is no add-in leaves the class unmade. */
	@Test
	public void formulaNamingAPlainClassMakesNoInstance() throws Exception
	{
		SheetImpl sheet = newSheet();
		sheet.setFormula(0, 0, "com.f1j.calc.PlainClass(1)");
		sheet.book.recalc();
		assertFalse(plainClassMade);
	}

	/** Force Recalc in manual mode: the background run recalculates the formula, and the grid paints it. */
	@Test
	public void forceRecalcInManualMode() throws Exception
	{
		final int[] repaints = { 0 };
		JBook book = new JBook()
		{
			public void repaint()
			{
				repaints[0]++;
			}
		};
		book.setNumber(0, 0, 1);
		book.setFormula(0, 1, "A1*2");
		book.setAutoRecalc(false);
		book.setNumber(0, 0, 5);
		assertEquals(2.0, book.getNumber(0, 1), 0);
		repaints[0] = 0;
		book.getBook().forceRecalc();
		for (int i = 0; i < 3000 && (book.getNumber(0, 1) != 10 || repaints[0] == 0); i++)
			Thread.sleep(10);
		assertEquals(10.0, book.getNumber(0, 1), 0);
		assertTrue(repaints[0] > 0);
	}

	/** With iteration on and at most one iteration, a formula on itself goes up by one per recalc. */
	@Test
	public void oneIterationPerRecalc() throws Exception
	{
		JBook book = new JBook();
		book.setAutoRecalc(false);
		book.setIterationEnabled(true);
		book.setIterationMax(1);
		book.setFormula(3, 6, "G4+1");
		double before = book.getNumber(3, 6);
		book.recalc();
		assertEquals(before + 1, book.getNumber(3, 6), 0);
	}

	/**
	 * A change of the iteration count queues a background recalc of 2000 passes, each adding one
	 * to a formula on itself; a call through the JBook waits for the run, so it never reads the
	 * value halfway through one.
	 */
	@Test
	public void backgroundRecalcAndCallsTakeTurns() throws Exception
	{
		JBook book = new JBook();
		book.setIterationEnabled(true);
		book.setIterationMax(2000);
		book.setFormula(0, 0, "A1+1");
		long end = System.currentTimeMillis() + 300;
		for (int i = 0; System.currentTimeMillis() < end; i++)
		{
			if (i % 100 == 0)
				book.setIterationMax(2000);
			assertEquals(0.0, book.getNumber(0, 0) % 2000, 0);
		}
	}

	/** A second reference to another sheet keeps its sheet, in the text and in the value. */
	@Test
	public void secondSheetReference() throws Exception
	{
		JBook book = new JBook();
		book.setNumSheets(2);
		book.setNumber(0, 0, 1, 20);
		book.setNumber(0, 0, 1);
		book.setFormula(1, 0, "Sheet1!A1+Sheet2!A1");
		assertEquals("Sheet1!A1+Sheet2!A1", book.getFormula(1, 0));
		assertEquals(21.0, book.getNumber(1, 0), 0);
	}

	/** After a sheet is renamed, formulas show the new name, and one typed with it refers to it. */
	@Test
	public void renamedSheetInFormulas() throws Exception
	{
		JBook book = new JBook();
		book.setNumSheets(2);
		book.setNumber(0, 0, 1, 20);
		book.setFormula(0, 1, "Sheet2!A1*2");
		book.setSheetName(1, "Data");
		assertEquals("Data!A1*2", book.getFormula(0, 1));
		book.setFormula(1, 1, "Data!A1+1");
		assertEquals("Data!A1+1", book.getFormula(1, 1));
		assertEquals(21.0, book.getNumber(1, 1), 0);
	}

	/** An empty cell compares as 0 with a number and as "" with text. */
	@Test
	public void emptyCellInComparisons() throws Exception
	{
		JBook book = new JBook();
		book.setFormula(0, 0, "IF(B1>1,\"yes\",\"no\")");
		book.setFormula(1, 0, "AND(B1=0,B1=\"\",B1<1)");
		assertEquals("no", book.getText(0, 0));
		assertEquals(1.0, book.getNumber(1, 0), 0);
	}

	/** A name not yet defined is entered as an undefined name giving #NAME?, and follows a later definition. */
	@Test
	public void formulaWithUndefinedName() throws Exception
	{
		JBook book = new JBook();
		book.setFormula(0, 0, "Tax*2");
		assertEquals(-4, book.getType(0, 0));
		assertEquals(5.0, book.getNumber(0, 0), 0);
		book.setNumber(0, 1, 4);
		book.setDefinedName("Tax", "Sheet1!$B$1");
		book.recalc();
		assertEquals(8.0, book.getNumber(0, 0), 0);
	}

	/** A reference over several sheets adds up every sheet, also one inserted between, and reads back unquoted. */
	@Test
	public void referenceOverSheets() throws Exception
	{
		JBook book = new JBook();
		book.setNumSheets(3);
		book.setNumber(0, 0, 1, 5);
		book.setNumber(1, 1, 2, 6);
		book.setFormula(0, 0, "SUM(Sheet2:Sheet3!A1:B2)+COUNT(Sheet2:Sheet3!A1:B2)/10");
		assertEquals("SUM(Sheet2:Sheet3!A1:B2)+COUNT(Sheet2:Sheet3!A1:B2)/10", book.getFormula(0, 0));
		assertEquals(11.2, book.getNumber(0, 0), 1e-9);
		book.insertSheets(2, 1);
		book.setNumber(0, 0, 2, 100);
		assertEquals(111.3, book.getNumber(0, 0), 1e-9);
	}

	/** Whole rows and columns read back as typed, in a formula and in the print titles, and SUM adds up the rows. */
	@Test
	public void wholeRowsAndColumns() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 1);
		book.setNumber(1, 1, 2);
		book.setNumber(2, 0, 4);
		book.setFormula(5, 5, "SUM(1:2)+SUM($A:$B)");
		assertEquals("SUM(1:2)+SUM($A:$B)", book.getFormula(5, 5));
		assertEquals(10.0, book.getNumber(5, 5), 0);
		book.setPrintTitles("$1:$2");
		assertEquals("Sheet1!$1:$2", book.getPrintTitles());
	}

	/** Letters before a signed number are a name, not a cell reference: Dbl+1 adds one to the name. */
	@Test
	public void nameBeforeSignedNumber() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 10);
		book.setDefinedName("Dbl", "Sheet1!$A$1*2");
		book.setFormula(1, 0, "Dbl+1");
		assertEquals("Dbl+1", book.getFormula(1, 0));
		assertEquals(21.0, book.getNumber(1, 0), 0);
	}

	/** A formula in the local form follows the book's locale: in German, ; between arguments and a decimal comma. */
	@Test
	public void localFormulaInGermanBook() throws Exception
	{
		JBook book = new JBook(null, new Group(java.util.Locale.GERMANY, java.util.Locale.GERMANY));
		book.setNumber(0, 0, 1.5);
		book.setFormulaLocal(1, 0, "SUM(A1;2,5)");
		assertEquals("SUM(A1,2.5)", book.getFormula(1, 0));
		assertEquals(4.0, book.getNumber(1, 0), 0);
	}

	/** A formula typed as an entry is read in the book's locale, as its entry is shown. */
	@Test
	public void formulaEntryInGermanBook() throws Exception
	{
		JBook book = new JBook(null, new Group(java.util.Locale.GERMANY, java.util.Locale.GERMANY));
		book.setNumber(0, 0, 1.5);
		book.setEntry(1, 0, "=A1*2,5");
		assertEquals(3.75, book.getNumber(1, 0), 0);
		assertEquals("=A1*2,5", book.getEntry(1, 0));
	}

	/** With precision as displayed, a number typed afterwards is kept as its format shows it. */
	@Test
	public void typedNumberWithPrecisionAsDisplayed() throws Exception
	{
		JBook book = new JBook();
		com.f1j.spreadsheet.CellFormat format = book.getCellFormat(0, 0, 0, 0);
		format.applyNumberFormat("0.00", book.getBook().getGroup().getBasicLocaleInfo());
		book.setCellFormat(format, 0, 0, 0, 0);
		book.setPrecisionAsDisplayed(true);
		book.setFormula(0, 1, "A1*100");
		book.setEntry(0, 0, "2.34567");
		assertEquals(2.35, book.getNumber(0, 0), 0);
		assertEquals(235.0, book.getNumber(0, 1), 1e-9);
	}

	/** With precision as displayed, a number under a fraction format keeps its value. */
	@Test
	public void fractionKeepsItsValueWithPrecisionAsDisplayed() throws Exception
	{
		JBook book = new JBook();
		com.f1j.spreadsheet.CellFormat format = book.getCellFormat(0, 0, 0, 0);
		format.applyNumberFormat("# ?/?", book.getBook().getGroup().getBasicLocaleInfo());
		book.setCellFormat(format, 0, 0, 0, 0);
		book.setPrecisionAsDisplayed(true);
		book.setEntry(0, 0, "1.25");
		assertEquals(1.25, book.getNumber(0, 0), 0);
		assertEquals("1 1/4", book.getFormattedText(0, 0));
	}
}

/** A class that holds no functions: making it is seen in the test. */
class PlainClass
{
	PlainClass()
	{
		BookCalcTest.plainClassMade = true;
	}
}
