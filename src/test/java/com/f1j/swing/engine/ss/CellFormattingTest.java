/*
 * Tests formatting through JBook. A CellFormat or SelectionFormat is read for a block, changed in
 * part and written back. The result is checked by reading formats, formatted text or row heights
 * back, or by drawing into a BufferedImage and sampling pixels. The drawing tests pass draw two
 * arrays that it fills with column and row pixel edges, and the tests use these to find a cell's
 * pixels. The cases cover partial formats on blocks and sheet ranges, literal text in codes, mixed
 * selections, the format painter, the default font and palette, colour sections, currency formats,
 * the row header format, word wrap, the drawn range and row heights.
 */
package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellFormat;
import com.f1j.spreadsheet.SelectionFormat;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.paint.AlignFormat;
import com.quavivan.paint.FontFormat;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Formatting cells through the component: the Format Cells parts, the formatting
 * toolbar on a selection (36), the format painter (37) and the workbook's default font and
 * palette (39).
 */
public class CellFormattingTest
{
	@BeforeClass
	public static void headless()
	{
		// Set before any test, so books and images can be made without a display.
		System.setProperty("java.awt.headless", "true");
	}

	/** Only what the caller set reaches the cells; empty cells of the block keep it too. */
	@Test
	public void formatCellsPartsReachTheBlock() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 1234.567);
		// Read for the 2×2 block A1:B2; only the parts set below are written, so each cell keeps
		// the parts left unset.
		CellFormat format = book.getCellFormat(0, 0, 1, 1);
		format.applyNumberFormat("#,##0.00", book.getBook().getGroup().getBasicLocaleInfo());
		format.font().setBold(true);
		format.align().setHorizontalAlignment(AlignFormat.eHorizontalCenter);
		// A top border goes to the block's top edge only: row 0 gets it, row 1 does not.
		format.setTopBorder((short) 1);
		format.setPattern((short) 1);
		format.setLocked(false);
		book.setCellFormat(format, 0, 0, 1, 1);

		// 1234.567 under #,##0.00 rounds to 1,234.57.
		assertEquals("1,234.57", book.getFormattedText(0, 0));
		CellFormat empty = book.getCellFormat(1, 1, 1, 1);
		assertEquals("#,##0.00", empty.getFormatCode());
		assertTrue(empty.isFontBold());
		// 2 is what getHorizontalAlignment returns for the centre alignment set above.
		assertEquals(2, empty.getHorizontalAlignment());
		assertEquals(1, empty.getPattern());
		assertFalse(empty.isLocked());
		assertEquals(0, empty.getTopBorder());
		assertEquals(1, book.getCellFormat(0, 1, 0, 1).getTopBorder());
		// A3 lies outside the block and keeps the default locked state.
		assertTrue(book.getCellFormat(2, 0, 2, 0).isLocked());
	}

	/** The block of the sheet-range calls runs through every sheet from the first to the last. */
	@Test
	public void formatReachesEverySheetOfTheRange() throws Exception
	{
		JBook book = new JBook();
		// Inserting two sheets at 0 gives three sheets, numbered 0 to 2.
		book.insertSheets(0, 2);
		CellFormat format = book.getCellFormat(0, 0, 1, 1, 0, 2);
		format.font().setBold(true);
		book.setCellFormat(format, 0, 0, 1, 1, 0, 2);
		for (int sheet = 0; sheet < 3; sheet++)
			assertTrue(book.getAppliedCellFormat(1, 1, sheet).isFontBold());
		// C3 on the last sheet lies outside the block's rows and columns.
		assertFalse(book.getAppliedCellFormat(2, 2, 2).isFontBold());
	}

	/** A comma groups digits in a number code but is plain text in a date code. */
	@Test
	public void commaIsTextInDateCodes() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 45000);
		CellFormat format = book.getCellFormat(0, 0, 0, 0);
		format.applyNumberFormat("dddd, mmmm d, yyyy", book.getBook().getGroup().getBasicLocaleInfo());
		book.setCellFormat(format, 0, 0, 0, 0);
		// The comma after dddd is printed as written rather than grouping digits, and the code
		// reads back unchanged.
		assertEquals("Wednesday, March 15, 2023", book.getFormattedText(0, 0));
		assertEquals("dddd, mmmm d, yyyy", book.getCellFormat(0, 0, 0, 0).getFormatCode());
	}

	/** Italic from the toolbar leaves the mixed bold of the selection as it was. */
	@Test
	public void toolbarKeepsWhatTheSelectionMixes() throws Exception
	{
		JBook book = new JBook();
		CellFormat bold = book.getCellFormat(0, 0, 0, 0);
		bold.font().setBold(true);
		book.setCellFormat(bold, 0, 0, 0, 0);
		book.setSelection(0, 0, 1, 0);

		// A1 is bold and A2 is not, so bold is undefined in the selection format, and writing it
		// back changes only italic.
		SelectionFormat format = book.getSelectionFormat();
		assertTrue(format.font().isUndefined(FontFormat.eBold));
		format.font().setItalic(true);
		book.setSelectionFormat(format);

		assertTrue(book.getCellFormat(0, 0, 0, 0).isFontBold());
		assertFalse(book.getCellFormat(1, 0, 1, 0).isFontBold());
		assertTrue(book.getCellFormat(1, 0, 1, 0).isFontItalic());
	}

	/** The active cell's format goes to every cell of the selection when painting ends. */
	@Test
	public void formatPainterCopiesTheActiveCell() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 0.5);
		book.setNumber(0, 1, 0.25);
		CellFormat format = book.getCellFormat(0, 0, 0, 0);
		format.applyNumberFormat("0%", book.getBook().getGroup().getBasicLocaleInfo());
		format.font().setBold(true);
		book.setCellFormat(format, 0, 0, 0, 0);

		book.setSelection(0, 0, 0, 0);
		// Paint mode starts with A1 selected; B1:B3, selected next, takes A1's format when the
		// mode is switched off.
		book.setFormatPaintMode(true);
		book.setSelection(0, 1, 2, 1);
		book.setFormatPaintMode(false);

		assertFalse(book.isFormatPaintMode());
		// 0.25 under A1's 0% code shows as 25%; C1 was never selected and stays plain.
		assertEquals("25%", book.getFormattedText(0, 1));
		assertTrue(book.getCellFormat(2, 1, 2, 1).isFontBold());
		assertFalse(book.getCellFormat(0, 2, 0, 2).isFontBold());
	}

	/** A new default font and a changed palette entry show in the cells that use them. */
	@Test
	public void defaultFontAndPaletteReachTheCells() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, 1);
		book.setDefaultFont("Courier New", 14);
		assertEquals("Courier New", book.getCellFormat(0, 0, 0, 0).getFontName());
		assertEquals(14, book.getDefaultFontSize());

		book.setPaletteRGB(10, 0x12, 0x34, 0x56);
		CellFormat format = book.getCellFormat(0, 0, 0, 0);
		format.font().setColorIndex(10);
		book.setCellFormat(format, 0, 0, 0, 0);
		// Palette entry 10 is set to 0x12, 0x34, 0x56; the colour read back is masked to its low
		// 24 bits, so only the RGB part is compared.
		assertEquals(0x123456, book.getCellFormat(0, 0, 0, 0).getFontColor() & 0xFFFFFF);
	}

	/** A solid fill paints in its palette colour, not black. */
	@Test
	public void solidFillPaintsItsColour() throws Exception
	{
		JBook book = new JBook();
		CellFormat format = book.getCellFormat(1, 1, 1, 1);
		format.fill().setSolid();
		format.fill().setForeColorIndex(13);
		book.setCellFormat(format, 1, 1, 1, 1);
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		int[] colX = new int[4];
		int[] rowY = new int[4];
		// draw fills colX and rowY, which the test reads as pixel edges; the midpoint between
		// edges 1 and 2 is the centre of B2.
		book.draw(g, 0, 0, 0, 0, 400, 200, colX, rowY, 0, 0, 3, 3);
		g.dispose();
		assertEquals(book.getPaletteEntry(13).getRGB(), image.getRGB((colX[1] + colX[2]) / 2, (rowY[1] + rowY[2]) / 2));
	}

	/**
	 * The designer's currency menu (1073742142) lists the formats of categories 0
	 * and 1; the first, applied as its item applies it, shows the currency sign.
	 */
	@Test
	public void currencyMenuFormatShowsTheCurrencySign() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(2, 0, 3703.5);
		BookImpl model = (BookImpl) book.getBook();
		int first = 0;
		// Takes the first format that is unlocked and of category 0, which the test treats as the
		// menu's first entry.
		while (model.getValueFormat(first).isLocked() || model.getValueFormat(first).getCategory() != 0)
			first++;
		com.quavivan.util.TextBuffer code = new com.quavivan.util.TextBuffer();
		// writeTo renders that format's code into the buffer, which is then applied as a typed
		// code would be.
		model.getValueFormat(first).writeTo(model.getGroup(), model.getGroup().getBasicLocaleInfo(), code);
		CellFormat format = book.getCellFormat(2, 0, 2, 0);
		format.applyNumberFormat(code.toString(), model.getGroup().getBasicLocaleInfo());
		book.setCellFormat(format, 2, 0, 2, 0);
		String text = book.getFormattedText(2, 0);
		// 3703.5 rounds to 3,704; the longer text shows the format added something, the currency
		// sign.
		assertTrue(text, text.contains("3,704") && text.length() > "3,704".length());
	}

	/** A format read before a book copy (the designer's undo step takes one) still applies. */
	@Test
	public void formatAppliesAfterABookCopy() throws Exception
	{
		JBook book = new JBook();
		book.setText(0, 0, "abc");
		book.setSelection(0, 0, 1, 2);
		CellFormat format = book.getCellFormat();
		// The format was read before the book was copied into a second one and must still apply
		// afterwards.
		new JBook().copyAll(book);
		format.align().setMergeCells(true);
		// The selection is A1:C2, so merging it makes A1 report merged.
		book.setCellFormat(format);
		assertTrue(book.getCellFormat(0, 0, 0, 0).isMergeCells());
	}

	/** Cells with a format of their own but no font of their own take the new default font. */
	@Test
	public void defaultFontReachesFormattedCells() throws Exception
	{
		JBook book = new JBook();
		CellFormat format = book.getCellFormat(0, 0, 0, 0);
		format.applyNumberFormat("0%", book.getBook().getGroup().getBasicLocaleInfo());
		book.setCellFormat(format, 0, 0, 0, 0);
		// A1 has its own number format but no font of its own, so it follows the default font
		// change.
		book.setDefaultFont("Courier New", 14);
		assertEquals("Courier New", book.getCellFormat(0, 0, 0, 0).getFontName());
	}

	/** A number format's colour section ([Red], as the currency menu's entries have) paints the text in that colour. */
	@Test
	public void formatColourSectionPaintsItsColour() throws Exception
	{
		JBook book = new JBook();
		book.setNumber(0, 0, -42);
		CellFormat format = book.getCellFormat(0, 0, 0, 0);
		// A two-section code: positive values show as 0, negative ones as -0 in red, and -42 uses
		// the second section.
		format.applyNumberFormat("0;[Red]-0", book.getBook().getGroup().getBasicLocaleInfo());
		book.setCellFormat(format, 0, 0, 0, 0);
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		int[] colX = new int[4];
		int[] rowY = new int[4];
		book.draw(g, 0, 0, 0, 0, 400, 200, colX, rowY, 0, 0, 2, 2);
		g.dispose();
		boolean red = false;
		// Looks for any pure red pixel inside A1's drawn area.
		for (int x = colX[0]; x < colX[1]; x++)
			for (int y = rowY[0]; y < rowY[1]; y++)
				red |= (image.getRGB(x, y) & 0xFFFFFF) == 0xFF0000;
		assertTrue(red);
	}

	/** The toolbar's currency menu lists the sections of type 2: the book's six currency formats. */
	@Test
	public void currencyFormatsAreOfTheCurrencyType() throws Exception
	{
		BookImpl book = (BookImpl) new JBook().getBook();
		int currency = 0;
		// Counts the type-2 formats among all value formats of a new book; there must be six.
		for (int i = 0; i < book.getValueFormatCount(); i++)
			if (book.getValueFormat(i).getType() == 2)
				currency++;
		assertEquals(6, currency);
	}

	/** The row headers' format is read and written through the selection and paints the headers. */
	@Test
	public void rowHeaderFormatPaints() throws Exception
	{
		JBook book = new JBook();
		// With the row header selected, the cell-format calls read and write the headers' format.
		book.setRowHeaderSelected(true);
		CellFormat format = book.getCellFormat();
		format.fill().setSolid();
		format.fill().setForeColorIndex(13);
		book.setCellFormat(format);
		book.setPrintRowHeading(true);
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		int[] colX = new int[4];
		int[] rowY = new int[4];
		book.draw(g, 0, 0, 0, 0, 400, 200, colX, rowY, 0, 0, 2, 2);
		g.dispose();
		// The pixel sampled lies a quarter of the way into the space before the first column edge,
		// in row 1's band, where the header is drawn.
		assertEquals(book.getPaletteEntry(13).getRGB(), image.getRGB(colX[0] / 4, (rowY[1] + rowY[2]) / 2));
	}

	/** A cell next to a typed date takes a font and a number format (the typed date's format is one of the book's). */
	@Test
	public void cellNextToTypedDateIsFormatted() throws Exception
	{
		JBook book = new JBook();
		book.setEntry(0, 0, "1/15/2024");
		book.setNumber(1, 0, 45306);
		CellFormat format = book.getCellFormat(1, 0, 1, 0);
		format.font().setBold(true);
		format.number().setFormatIndex(14);
		// A1 is typed as a date and A2 gets a number and format index 14. Both give the same text,
		// so the typed entry took one of the book's formats.
		book.setCellFormat(format, 1, 0, 1, 0);
		assertTrue(book.getCellFormat(1, 0, 1, 0).isFontBold());
		assertEquals("1/15/24", book.getFormattedText(1, 0));
		assertEquals("1/15/24", book.getFormattedText(0, 0));
	}

	/** An empty cell reports its column's or row's format, as a cell typed there takes. */
	@Test
	public void emptyCellShowsItsColumnAndRowFormat() throws Exception
	{
		JBook book = new JBook();
		// Selecting every row of column B selects the whole column, so its format becomes the
		// column's format; the next call does the same for row 2 across all columns.
		book.setSelection(0, 1, SheetImpl.MAX_ROW, 1);
		SelectionFormat column = book.getSelectionFormat();
		column.font().setBold(true);
		book.setSelectionFormat(column);
		CellFormat row = book.getCellFormat(2, 0, 2, SheetImpl.MAX_COL);
		row.font().setItalic(true);
		book.setCellFormat(row, 2, 0, 2, SheetImpl.MAX_COL);

		book.setSelection(4, 1, 4, 1);
		// Empty B5 reports the column's bold and empty F3 the row's italic, while C5, in neither,
		// is plain.
		assertTrue(book.getSelectionFormat().font().isBold());
		assertTrue(book.getCellFormat(2, 5, 2, 5).isFontItalic());
		assertFalse(book.getCellFormat(4, 2, 4, 2).isFontBold());
	}

	/** Wrapped text breaks between its words ("a long" / "wrapped" / "text" in a narrow cell). */
	@Test
	public void wrappedTextBreaksBetweenWords() throws Exception
	{
		JBook book = new JBook();
		book.setText(0, 1, "a long wrapped text");
		CellFormat format = book.getCellFormat(0, 1, 0, 1);
		format.getAlignFormat().setWordWrap(true);
		book.setCellFormat(format, 0, 1, 0, 1);
		// A tall row leaves room for every wrapped line.
		book.setRowHeight(0, 1500);
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// Covers the image in the graphics' default colour, so the dark pixels found later can
		// only be text.
		g.fillRect(0, 0, 400, 200);
		int[] colX = new int[4];
		int[] rowY = new int[4];
		book.draw(g, 0, 0, 0, 0, 400, 200, colX, rowY, 0, 0, 2, 2);
		g.dispose();
		// Counts runs of rows that have any dark pixel inside B1; each run is one line of text, so
		// three runs mean three lines.
		int lines = 0;
		boolean inked = false;
		for (int y = rowY[0]; y < rowY[1]; y++)
		{
			boolean dark = false;
			for (int x = colX[1] + 1; x < colX[2]; x++)
				dark |= (image.getRGB(x, y) & 0xFF) < 128;
			if (dark && !inked)
				lines++;
			inked = dark;
		}
		assertEquals(3, lines);
	}

	/** Draw paints the cells up to its last row and column, not the rest of the rectangle. */
	@Test
	public void drawStopsAtItsLastRowAndColumn() throws Exception
	{
		JBook book = new JBook();
		CellFormat format = book.getCellFormat(4, 0, 4, 4);
		format.fill().setSolid();
		format.fill().setForeColorIndex(13);
		book.setCellFormat(format, 4, 0, 4, 4);
		book.setCellFormat(format, 0, 4, 0, 4);
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		// draw covers rows and columns 0 to 2, while the fills sit in row 4 and column 4. No pixel
		// may have the fill colour, even though the image is big enough to show them.
		book.draw(g, 0, 0, 0, 0, 400, 200, new int[3], new int[3], 0, 0, 2, 2);
		g.dispose();
		int fill = book.getPaletteEntry(13).getRGB();
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 400; x++)
				assertTrue(image.getRGB(x, y) != fill);
	}

	/** A bigger font makes its own row taller, not the other rows. */
	@Test
	public void biggerFontRaisesOnlyItsRow() throws Exception
	{
		JBook book = new JBook();
		book.setText(0, 0, "big");
		CellFormat format = book.getCellFormat(0, 0, 0, 0);
		format.font().setSizePoints(24);
		book.setCellFormat(format, 0, 0, 0, 0);
		// 255 is the default row height read back; the 24-point row must exceed it, and row 1 must
		// keep it.
		assertTrue(book.getRowHeight(0) > 255);
		assertEquals(255, book.getRowHeight(1));
		assertEquals(255, book.getDefaultRowHeight());
	}
}
