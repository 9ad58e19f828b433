/*
 * Checks that a workbook written to bytes or a file and read into a new JBook keeps its content.
 * sample builds a two-sheet book. writeAndRead writes it in one file type, reads it back and
 * checks the type the reader detects. assertSheetsEqual checks the content sample put in. Other
 * tests build a small book for one feature (conditional formats, array formulas, text export, page
 * setup, palette, view settings, pivots) and compare after a trip through the native type 17, the
 * Excel type 11 or a text type; one posts the book to a local HTTP server.
 */
package com.f1j.spreadsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.f1j.swing.engine.ss.JBook;
import com.quavivan.util.F1Exception;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorkbookRoundTripTest
{
	/**
	 * Two sheets with values, formulas, a bold 0.00 cell, a #,##0.000 cell, a name, a row height and outline level,
	 * column widths (one beyond the data, one hidden) and a merged area.
	 */
	private static JBook sample() throws Exception
	{
		JBook book = new JBook();
		book.setNumSheets(2);
		book.setSheetName(0, "Data");
		book.setSheetName(1, "Other");
		book.setSheet(0);
		// A1 = 1.5 and A2 = 2 feed A3 = SUM(A1:A2)*3 = 10.5, the cell the name Total points at.
		book.setNumber(0, 0, 1.5);
		book.setNumber(1, 0, 2);
		book.setText(0, 1, "hello");
		book.setFormula(2, 0, "SUM(A1:A2)*3");
		book.setFormula(3, 0, "SQRT($A$2)+B5");
		// Sets B2 on sheet index 1 (Other) to 7; formulas elsewhere read it as Other!B2.
		book.setNumber(1, 1, 1, 7);
		book.setDefinedName("Total", "Data!$A$3");
		book.setRowHeight(5, 600);
		book.setRowOutlineLevel(4, 4, 1, false);
		book.setColWidth(5, 5000);
		book.setColWidth(2, 4000);
		// Column C keeps its 4000 width under the hidden flag, and assertSheetsEqual checks both
		// the flag and the width.
		book.setColHidden(2, true);
		CellFormat format = book.getCellFormat(0, 0, 0, 0);
		format.font().setBold(true);
		format.number().setFormatIndex(2);
		book.setCellFormat(format, 0, 0, 0, 0);
		CellFormat custom = book.getCellFormat(1, 0, 1, 0);
		custom.applyNumberFormat("#,##0.000", book.getBook().getGroup().getBasicLocaleInfo(536870912));
		book.setCellFormat(custom, 1, 0, 1, 0);
		// Merges row 6 over columns A to C; the merge is later read back from its middle cell.
		CellFormat merge = book.getCellFormat(6, 0, 6, 2);
		merge.setMergeCells(true);
		book.setCellFormat(merge, 6, 0, 6, 2);
		return book;
	}

	private static JBook writeAndRead(JBook book, short fileType, short expectedType) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		book.write(out, fileType);
		JBook back = new JBook();
		// read returns the type it detected. The expected type may differ from the written one, as
		// it does for the values-only text exports.
		assertEquals(expectedType, back.read(new ByteArrayInputStream(out.toByteArray())));
		return back;
	}

	private static void assertSheetsEqual(JBook back) throws Exception
	{
		assertEquals(2, back.getNumSheets());
		assertEquals("Other", back.getSheetName(1));
		back.setSheet(0);
		// 1.5 under the bold 0.00 format shows as 1.50; A2's custom format shows 2 as 2.000.
		assertEquals("1.50", back.getFormattedText(0, 0));
		assertEquals("hello", back.getText(0, 1));
		assertEquals("2.000", back.getFormattedText(1, 0));
		assertEquals(10.5, back.getNumber(2, 0), 1e-9);
		assertEquals("=SQRT($A$2)+B5", back.getEntry(3, 0));
		assertTrue(back.getCellFormat(0, 0, 0, 0).font().isBold());
		assertEquals(600, back.getRowHeight(5));
		assertEquals(1, back.getRowOutlineLevel(4));
		assertEquals(5000, back.getColWidth(5));
		assertTrue(back.isColHidden(2));
		// The column is shown again first, so the width read back is the one kept for it while
		// hidden.
		back.setColHidden(2, false);
		assertEquals(4000, back.getColWidth(2));
		SheetImpl sheet = (SheetImpl) back.getBook().getSheet(0);
		// Asking at B7, the middle of the merged A7:C7, gives the whole area.
		assertEquals("[6,0:6,2]", String.valueOf(sheet.getMergedRange(6, 1)));
		assertEquals(7, back.getNumber(1, 1, 1), 0);
	}

	/** The native format keeps everything, defined names and formulas across sheets too. */
	@Test
	public void nativeFormatRoundTrip() throws Exception
	{
		JBook book = sample();
		book.setFormula(4, 0, "Other!B2*2");
		JBook back = new JBook();
		// writeToBlob and readFromBlob carry the book in the native format without a stream.
		back.readFromBlob(book.writeToBlob());
		assertSheetsEqual(back);
		// Other!B2*2 = 7*2 = 14, worked out across sheets after the read.
		assertEquals(14, back.getNumber(4, 0), 0);
		assertEquals("Data!$A$3", back.getDefinedName("Total"));
		// the number formats are read into their places, none twice
		assertEquals(((BookImpl) book.getBook()).getValueFormatCount(), ((BookImpl) back.getBook()).getValueFormatCount());
	}

	/**
	 * An Excel 97 file (a compound file) keeps values, formula tokens, formats, rows, columns and
	 * merges, and through its link tables defined names and formulas across sheets.
	 */
	@Test
	public void excelRoundTrip() throws Exception
	{
		JBook book = sample();
		book.setFormula(4, 0, "Other!B2*2");
		book.setFormula(7, 0, "Total*2");
		// Writing type 11 and reading back 11 shows the reader recognised the Excel file.
		JBook back = writeAndRead(book, (short) 11, (short) 11);
		assertSheetsEqual(back);
		assertEquals("=SUM(A1:A2)*3", back.getEntry(2, 0));
		assertEquals("=Other!B2*2", back.getEntry(4, 0));
		assertEquals(14, back.getNumber(4, 0), 0);
		assertEquals("=Total*2", back.getEntry(7, 0));
		// Total names Data!$A$3, which holds 10.5, so Total*2 = 21.
		assertEquals(21, back.getNumber(7, 0), 1e-9);
		assertEquals("Data!$A$3", back.getDefinedName("Total"));
		BookImpl impl = (BookImpl) book.getBook();
		// The sheet-level write on the book implementation must also return true for the Excel
		// type.
		assertTrue(impl.write(impl.getSheet(0), new ByteArrayOutputStream(), (short) 11));
	}

	/** A conditional format and a validation rule come back from both file types (Excel's CONDFMT/CF and DVAL/DV). */
	@Test
	public void conditionalFormatAndValidationKept() throws Exception
	{
		// Both file types get the same checks, each on a fresh book.
		for (short type : new short[] { 17, 11 })
		{
			JBook book = new JBook();
			book.setNumber(0, 3, 5);
			book.setNumber(1, 3, 12);
			book.setNumber(2, 3, 20);
			ConditionalFormat bold = new ConditionalFormat((SheetImpl) book.getBook().getSheet(0));
			// A conditional format over D1:D3, which hold 5, 12 and 20, with type 1, operator 7
			// and formula 10. The check below expects it to make 12 and 20 bold but not 5.
			bold.type = 1;
			bold.operator = 7;
			bold.m_formula1.text = "10";
			bold.format = new CellFormat((BookImpl) book.getBook());
			bold.format.font().setBold(true);
			book.setSelection(0, 3, 2, 3);
			book.setConditionalFormats(new ConditionalFormat[] { bold });
			CellFormat rule = book.getCellFormat(2, 0, 2, 0);
			// A validation formula for A3, given with that cell's row and column, plus a message
			// text.
			rule.setValidationRule(book.getBook(), "AND(A3>=1,A3<=10)", 2, 0);
			rule.setValidationText("1 to 10");
			book.setCellFormat(rule, 2, 0, 2, 0);
			JBook back = writeAndRead(book, type, type);
			SheetImpl sheet = (SheetImpl) back.getBook().getSheet(0);
			for (int row = 0; row < 3; row++)
				assertEquals(row > 0, sheet.getEffectiveFormat(sheet.getCell(row, 3), row, 3, null).font.bold);
			assertEquals("AND(A3>=1,A3<=10)", back.getCellFormat(2, 0, 2, 0).getValidationRule());
			assertEquals("1 to 10", back.getCellFormat(2, 0, 2, 0).getValidationText());
		}
	}

	/** An operator in an argument of SUMPRODUCT read from an Excel file still works on the blocks as arrays. */
	@Test
	public void excelKeepsOperatorsInArrayArguments() throws Exception
	{
		JBook book = new JBook();
		for (int r = 0; r < 5; r++)
		{
			book.setNumber(r, 0, r + 1);
			book.setNumber(r, 1, r + 1);
		}
		// (A1:A5>2) gives 0,0,1,1,1; times B1:B5 = 1..5 that is 3+4+5 = 12. This only comes out if
		// the comparison still works element by element after the read.
		book.setFormula(9, 3, "SUMPRODUCT((A1:A5>2)*B1:B5)");
		JBook back = writeAndRead(book, (short) 11, (short) 11);
		// recalc makes the value come from the formula as read back.
		back.recalc();
		assertEquals(12, back.getNumber(9, 3), 0);
	}

	/** An unknown function is written with its name and reads back as typed, #NAME?, in both file types. */
	@Test
	public void unknownFunctionReadsBack() throws Exception
	{
		JBook book = new JBook();
		book.setFormula(0, 0, "NOSUCHFN(1)");
		for (short type : new short[] { 11, 17 })
		{
			JBook back = writeAndRead(book, type, type);
			// The formula text comes back although the function is unknown, so its name must
			// travel with the tokens.
			assertEquals("NOSUCHFN(1)", back.getFormula(0, 0));
			assertEquals(5, back.getNumber(0, 0), 0);
		}
	}

	/** An array formula, also one of one cell, stays one in both file types. */
	@Test
	public void arrayFormulasReadBack() throws Exception
	{
		JBook book = new JBook();
		for (int r = 0; r < 5; r++)
			book.setNumber(r, 0, r + 1);
		// A single-cell array formula in C1: 2*(1+2+3+4+5) = 30.
		book.getBook().getSheet(0).setArrayFormula(0, 2, 0, 2, "SUM(A1:A5*2)");
		for (short type : new short[] { 11, 17 })
		{
			JBook back = writeAndRead(book, type, type);
			back.recalc();
			assertEquals(30, back.getNumber(0, 2), 0);
			assertTrue(back.getBook().getSheet(0).isArrayFormula(0, 2));
		}
	}

	/** Constants keep their values in an Excel file: arrays, also in an array formula over two cells, and logicals. */
	@Test
	public void excelKeepsArrayConstants() throws Exception
	{
		JBook book = new JBook();
		book.setFormula(0, 0, "SUMPRODUCT(ABS({-1,2,-3}))");
		// Spans A2:B2; B2 takes the constant's second element, giving x2.
		book.getBook().getSheet(0).setArrayFormula(1, 0, 1, 1, "\"x\"&{1,2}");
		book.setFormula(2, 0, "IF(TRUE,1,2)"); // a logical constant, whose text prints empty
		JBook back = writeAndRead(book, (short) 11, (short) 11);
		back.recalc();
		assertEquals(1, back.getNumber(2, 0), 0);
		assertEquals("SUMPRODUCT(ABS({-1,2,-3}))", back.getFormula(0, 0));
		// ABS turns -1, 2, -3 into 1, 2, 3, which sum to 6.
		assertEquals(6, back.getNumber(0, 0), 0);
		assertEquals("x2", back.getText(1, 1));
	}

	/** A merged area read back shows the merge in its cells' format, in both file types. */
	@Test
	public void mergedCellsReadBackAsMerged() throws Exception
	{
		JBook book = sample();
		for (short type : new short[] { 17, 11 })
			assertTrue(writeAndRead(book, type, type).getCellFormat(6, 0, 6, 2).isMergeCells());
	}

	/** Sheets inserted before the first one read back in their order, under the names a new book gives its own. */
	@Test
	public void insertedSheetsReadBackInOrder() throws Exception
	{
		JBook book = new JBook();
		// One sheet goes in at index 0. The original Sheet1 is now index 1, and the value 3 goes
		// on the new first sheet.
		book.insertSheets(0, 1);
		book.setNumber(0, 0, 0, 3);
		for (short type : new short[] { 17, 11 })
		{
			JBook back = writeAndRead(book, type, type);
			assertEquals(book.getSheetName(0), back.getSheetName(0));
			assertEquals("Sheet1", back.getSheetName(1));
			assertEquals(3, back.getNumber(0, 0, 0), 0);
		}
	}

	/** Tab-delimited and Unicode text read back as text; type 6 keeps the values, not formulas. */
	@Test
	public void textExportReadsBack() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 1.5);
		book.setText(0, 1, "h\u00e9llo");
		book.setFormula(1, 0, "A1*2");
		JBook text = writeAndRead(book, (short) 3, (short) 3);
		assertEquals("h\u00e9llo", text.getText(0, 1));
		assertEquals("=A1*2", text.getEntry(1, 0));
		// Type 6 writes values, so A1*2 comes back as the plain 3 and the file reads as type 3.
		// Type 16 pairs with 15 in the same way.
		assertEquals("3", writeAndRead(book, (short) 6, (short) 3).getEntry(1, 0));
		assertEquals("h\u00e9llo", writeAndRead(book, (short) 15, (short) 15).getText(0, 1));
		assertEquals("3", writeAndRead(book, (short) 16, (short) 15).getEntry(1, 0));
	}

	/** A field of the tab-delimited export that the new book cannot take as a formula is read as text, and the rest loads. */
	@Test
	public void textExportOfTwoSheetsReadsBack() throws Exception
	{
		JBook book = new JBook();
		book.setNumSheets(2);
		book.setSheetName(1, "Other");
		book.setSheet(0);
		book.setFormula(0, 0, "Other!B2*2");
		book.setText(1, 0, "after");
		JBook text = writeAndRead(book, (short) 3, (short) 3);
		// The new book has no sheet named Other, so the field cannot become a formula and is kept
		// as the text it shows.
		assertEquals("=Other!B2*2", text.getText(0, 0));
		assertEquals("after", text.getText(1, 0));
	}

	/** The page setup of a sheet (print area, whole title rows, margins, breaks, paper) is kept in both formats. */
	@Test
	public void pageSetupKept() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(40, 3, 5);
		book.setPrintArea("A1:D41");
		book.setPrintTitles("$1:$2");
		book.setPrintHeader("&P of &N");
		book.setPrintLeftMargin(0.5);
		// Scale 80 with fit-to-page on and page counts 2 and 3; only the 3 is checked back, as the
		// vertical page count.
		book.setPrintScale(80, true, 2, 3);
		book.setPrintLandscape(true);
		book.setPrintGridLines(true);
		book.setPrintRowHeading(true);
		book.addRowPageBreak(20);
		book.addColPageBreak(2);
		for (short type : new short[] { 17, 11 })
		{
			JBook back = writeAndRead(book, type, type);
			// The print area comes back qualified with the sheet name.
			assertEquals("Sheet1!A1:D41", back.getPrintArea());
			assertEquals(book.getPrintTitles(), back.getPrintTitles());
			assertEquals("&P of &N", back.getPrintHeader());
			assertEquals(0.5, back.getPrintLeftMargin(), 0);
			assertEquals(80, back.getPrintScale());
			assertTrue(back.isPrintScaleFitToPage());
			assertEquals(3, back.getPrintScaleFitVPages());
			assertTrue(back.isPrintLandscape());
			assertTrue(back.isPrintGridLines());
			assertTrue(back.isPrintRowHeading());
			assertFalse(back.isPrintColHeading());
			// Searching from 0 finds the row break at 20 and the column break at 2.
			assertEquals(20, back.getNextRowPageBreak(0));
			assertEquals(2, back.getNextColPageBreak(0));
		}
	}

	/** writeURL sends one request that holds the book, to the path given, and reports an HTTP error. */
	@Test
	public void writeUrlPostsOnceAndReportsErrors() throws Exception
	{
		final java.util.List<String> requests = new java.util.ArrayList<String>();
		// A one-element array, so the handler lambda, which can only capture effectively final
		// locals, still sees the status changed later.
		final int[] status = { 200 };
		// Port 0 lets the system pick a free port, which is read back below.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			// Each request is logged as its path plus whether it carried a body, which shows both
			// where the book went and that it was sent.
			requests.add(exchange.getRequestURI() + " " + (body.length > 0 ? "book" : "empty"));
			// -1 sends the status with no response body.
			exchange.sendResponseHeaders(status[0], -1);
			exchange.close();
		});
		server.start();
		try
		{
			int port = server.getAddress().getPort();
			JBook book = sample();
			book.writeURL(new java.net.URL("http://127.0.0.1:" + port + "/a.xls"), (short) 17);
			((BookImpl) book.getBook()).writeURL(book.getBook().getSheet(0), "127.0.0.1", port, "http", "/b.xls", (short) 17);
			book.writeURL("http://127.0.0.1:" + port + "/c.xls", 0, 0, 1, 1, 0, 0, (short) 17);
			assertEquals("[/a.xls book, /servlet/f1j_writeurl?file=/b.xls book, /servlet/f1j_writeurl?file=/c.xls book]", requests.toString());
			// From here the server answers 500, and writeURL must throw IOException.
			status[0] = 500;
			try
			{
				book.writeURL(new java.net.URL("http://127.0.0.1:" + port + "/a.xls"), (short) 17);
				fail("the error reply was not reported");
			}
			catch (java.io.IOException e)
			{
			}
		}
		finally
		{
			server.stop(0);
		}
	}

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Excel 5 files are not written by this build: a write error, and no file is left behind. */
	@Test
	public void excel5IsRefused() throws Exception
	{
		File file = new File(folder.getRoot(), "book.xls");
		try
		{
			sample().write(file.getPath(), (short) 4);
			fail();
		}
		catch (F1Exception e)
		{
			assertEquals(19, e.getError());
		}
		// The failed write must not have created the file.
		assertFalse(file.exists());
	}

	/** A companion report executable is the book in the native format. */
	@Test
	public void reportExecutableReadsAsNativeBook() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The writeVTF output reads as type 17 and carries sample's defined name and the value
		// 10.5.
		sample().writeVTF(out, 0);
		JBook back = new JBook();
		assertEquals(17, back.read(new ByteArrayInputStream(out.toByteArray())));
		assertNotNull(back.getDefinedName("Total"));
		assertEquals(10.5, back.getNumber(2, 0), 1e-9);
	}

	/** A pivot table read back from a native file paints: its range is the area the painter clears the inner gridlines of. */
	@Test
	public void pivotReadBackPaints() throws Exception
	{
		JBook book = new JBook();
		book.setText(0, 0, "Region");
		book.setText(0, 1, "Amount");
		book.setText(1, 0, "East");
		book.setNumber(1, 1, 5);
		com.f1j.ss.pivot.PivotRangeModel pivots = book.getPivotRangeModel();
		com.f1j.ss.pivot.PivotRangeDef def = pivots.getPivotRangeDef();
		def.getDataSourceInfo().applyList(def.getDataSourceInfo().detectList());
		def.setLocationType(com.f1j.ss.pivot.PivotRangeDef.ELocationType.eExistingSheet);
		// The table goes at E1, over the list A1:B2 detected around the active cell.
		def.setLocation((SheetImpl) book.getBook().getSheet(0), 0, 4);
		com.f1j.ss.pivot.PivotRange pivot = pivots.applyPivotRangeDef(def);
		pivot.getField("Region").setOrientation(com.f1j.ss.pivot.PivotRange.EArea.row);
		pivot.getField("Amount").setOrientation(com.f1j.ss.pivot.PivotRange.EArea.data);
		JBook back = new JBook();
		back.readFromBlob(book.writeToBlob());
		// A size and view bounds give the painter an area; painting the read-back pivot must not
		// throw.
		back.setSize(400, 300);
		back.getSSView().setBounds(0, 0, 400, 300);
		back.getAdapter().paint(new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
		// F2, the East row's sum, holds 5.
		assertEquals(5, back.getNumber(1, 5), 0);
	}

	/** A palette colour the book changed comes back from a native and an Excel file. */
	@Test
	public void changedPaletteColourKept() throws Exception
	{
		for (short type : new short[] { 17, 11 })
		{
			JBook book = new JBook();
			book.setPaletteEntry(20, new java.awt.Color(0x12, 0x34, 0x56));
			// getRGB includes the alpha byte, so only the low 24 bits are compared.
			assertEquals(0x123456, writeAndRead(book, type, type).getPaletteEntry(20).getRGB() & 0xFFFFFF);
		}
	}

	/** A sheet's zoom and hidden gridlines and zeros come back from an Excel file. */
	@Test
	public void zoomGridlinesAndZerosKept() throws Exception
	{
		JBook book = new JBook();
		book.setViewScale(150);
		book.setShowGridLines(false);
		book.setShowZeroValues(false);
		JBook back = writeAndRead(book, (short) 11, (short) 11);
		assertEquals(150, back.getViewScale());
		assertFalse(back.isShowGridLines());
		assertFalse(back.isShowZeroValues());
	}

	/** Text holding a tab, a line break or quotes reads back from a text file into its own cell. */
	@Test
	public void textExportQuotesTabsBreaksAndQuotes() throws Exception
	{
		JBook book = new JBook();
		book.setText(0, 0, "a\tb");
		book.setText(0, 1, "say \"hi\"");
		book.setText(1, 0, "line1\nline2");
		book.setNumber(1, 1, 7);
		// A tab, a quote and a line break inside cells must not split or shift the fields, and the
		// number after them must still land in B2.
		JBook back = writeAndRead(book, (short) 3, (short) 3);
		assertEquals("a\tb", back.getText(0, 0));
		assertEquals("say \"hi\"", back.getText(0, 1));
		assertEquals("line1\nline2", back.getText(1, 0));
		assertEquals(7, back.getNumber(1, 1), 0);
	}
}
