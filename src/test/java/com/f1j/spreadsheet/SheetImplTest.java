package com.f1j.spreadsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quavivan.util.Group;
import com.quavivan.util.Locale;

import org.junit.Test;

/**
 * The sheet's cell jobs through SheetImpl: entering values and formulas, copying, moving, sorting
 * and clearing blocks, merged areas.
 */
public class SheetImplTest
{
	private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

	/**
	 * Each test gets its own book, so no cell state carries over between tests. A book that
	 * initializes with no sheet is given one, so getSheet(0) has a sheet to return.
	 */
	private static SheetImpl newSheet() throws Exception
	{
		BookImpl book = new BookImpl(GROUP);
		book.initialize(true);
		if (book.getSheetCount() == 0)
			book.setNumSheets(1);
		return book.getSheet(0);
	}

	/** Typed entries become numbers, text and formulas; a formula shows its result. */
	@Test
	public void entriesAndFormula() throws Exception
	{
		SheetImpl sheet = newSheet();
		sheet.setEntry(0, 0, "2");
		sheet.setEntry(1, 0, "3.5");
		sheet.setEntry(2, 0, "=SUM(A1:A2)");
		sheet.setEntry(0, 1, "total");
		// Arguments are row then column, so the formula in A3 sums A1 and A2: 2 + 3.5 = 5.5.
		assertEquals(5.5, sheet.getNumber(2, 0), 1e-9);
		assertEquals("=SUM(A1:A2)", sheet.getEntry(2, 0));
		assertEquals("total", sheet.getText(0, 1));
		// A text entry reports type 2.
		assertEquals(2, sheet.getType(0, 1));
		// Changing A2 updates A3 without an explicit recalc: 2 + 10 = 12.
		sheet.setEntry(1, 0, "10");
		assertEquals(12, sheet.getNumber(2, 0), 1e-9);
	}

	/** A copied formula refers to the cells at the same distance from its new place. */
	@Test
	public void copyMovesRelativeReferences() throws Exception
	{
		SheetImpl sheet = newSheet();
		sheet.setNumber(0, 0, 4);
		sheet.setNumber(1, 0, 6);
		sheet.setFormula(0, 1, "A1*2");
		sheet.copyRange(0, 0, 1, 1, sheet, 1, 1, 1, 1, (short) 0);
		// B1's A1*2 lands one row down in B2 as A2*2. A2 holds 6, so the result is 12.
		assertEquals("=A2*2", sheet.getEntry(1, 1));
		assertEquals(12, sheet.getNumber(1, 1), 1e-9);
	}

	/** Sorting rows by a key column keeps each row's cells together; empty keys go last. */
	@Test
	public void sortKeepsRowsTogether() throws Exception
	{
		SheetImpl sheet = newSheet();
		String[][] rows = { { "pear", "3" }, { "", "9" }, { "apple", "1" }, { "fig", "2" } };
		for (int r = 0; r < rows.length; r++)
			for (int c = 0; c < 2; c++)
				sheet.setEntry(r, c, rows[r][c]);
		// Key 1 sorts on the block's first column, ascending: apple, fig, pear, then the row with
		// the empty key and its 9.
		sheet.sort(0, 0, 3, 1, true, new int[] { 1 }, 1);
		assertEquals("apple", sheet.getText(0, 0));
		assertEquals(1, sheet.getNumber(0, 1), 0);
		assertEquals("fig", sheet.getText(1, 0));
		assertEquals("pear", sheet.getText(2, 0));
		assertEquals(9, sheet.getNumber(3, 1), 0);
		// A negative key sorts descending, here on the second column: 9, 3, 2, 1.
		sheet.sort(0, 0, 3, 1, true, new int[] { -2 }, 1);
		assertEquals(9, sheet.getNumber(0, 1), 0);
		assertEquals(1, sheet.getNumber(3, 1), 0);
	}

	/** Moving a block leaves its old place empty; inserting cells pushes the ones below down. */
	@Test
	public void moveAndInsert() throws Exception
	{
		SheetImpl sheet = newSheet();
		sheet.setNumber(0, 0, 1);
		sheet.setNumber(1, 0, 2);
		// CellRange takes first row, first column, last row, last column, so A1:A2 moves to C1:C2.
		sheet.moveRange(new CellRange(0, 0, 1, 0), sheet, new CellRange(0, 2, 1, 2), null, (short) 0, false, (short) 0, false, false);
		assertEquals(0, sheet.getType(0, 0));
		assertEquals(2, sheet.getNumber(1, 2), 0);
		// Inserting at C1 shifts C1:C2 down by one, to C2:C3, and leaves C1 empty.
		sheet.insertRange(0, 2, 0, 2, true, (short) 0, (short) 2, true, true, false, false);
		assertEquals(0, sheet.getType(0, 2));
		assertEquals(1, sheet.getNumber(1, 2), 0);
		assertEquals(2, sheet.getNumber(2, 2), 0);
	}

	/** Clear type 2 takes the values and keeps formats; 1 takes formats only. */
	@Test
	public void clearValuesOrFormats() throws Exception
	{
		SheetImpl sheet = newSheet();
		sheet.setNumber(0, 0, 7);
		// Unlocking A1 gives it a non-default format, so the two clear types can be told apart.
		sheet.setCellFlag(0, 0, false);
		sheet.clearRange(0, 0, 0, 0, (short) 2);
		assertEquals(0, sheet.getType(0, 0));
		assertTrue(!sheet.isCellLocked(0, 0));
		sheet.setNumber(0, 0, 7);
		// Once formats are cleared the cell is locked again, while the 7 stays.
		sheet.clearRange(0, 0, 0, 0, (short) 1);
		assertEquals(7, sheet.getNumber(0, 0), 0);
		assertTrue(sheet.isCellLocked(0, 0));
	}

	/** A merge replaces the merged areas it overlaps; every cell of the area finds it. */
	@Test
	public void mergedAreasReplaceOverlaps() throws Exception
	{
		SheetImpl sheet = newSheet();
		sheet.addMergedArea(0, 0, 1, 1);
		// Asking from B2, the far corner, still finds A1:B2.
		assertTrue(sheet.getMergedRange(1, 1).sameAs(new CellRange(0, 0, 1, 1)));
		// B2:D3 shares B2 with A1:B2, so A1:B2 is dropped and A1 is no longer merged.
		sheet.addMergedArea(1, 1, 2, 3);
		assertNull(sheet.getMergedRange(0, 0));
		assertTrue(sheet.getMergedRange(2, 3).sameAs(new CellRange(1, 1, 2, 3)));
	}

	/** A copied formula's relative references move with it; $ parts, quoted text and functions stay. */
	@Test
	public void shiftReferencesMovesRelativeParts()
	{
		// The shift is rows then columns: A1 moved one row and two columns is C2. C$3 moves only
		// its column and $D4 only its row. The quoted "A1" and LOG10 are not references.
		assertEquals("SUM(C2:$B$2)+E$3*$D5+\"A1\"+LOG10(G6)",
				SheetImpl.shiftReferences("SUM(A1:$B$2)+C$3*$D4+\"A1\"+LOG10(E5)", 1, 2));
		assertEquals("'My Sheet'!B3", SheetImpl.shiftReferences("'My Sheet'!A2", 1, 1));
		// A reference pushed above row 1 becomes #REF!.
		assertEquals("#REF!+1", SheetImpl.shiftReferences("A1+1", -1, 0));
	}

	/** Control+arrow stops at the end of a filled run, or jumps over empty cells to the next filled one. */
	@Test
	public void dataEdgeAndCurrentRegion() throws Exception
	{
		SheetImpl sheet = newSheet();
		for (int r = 2; r <= 5; r++)
			sheet.setNumber(r, 1, r);
		sheet.setNumber(9, 1, 1);
		CellPoint p = new CellPoint();
		// The point starts at B3, the top of the run B3:B6. B10 stands alone below a gap.
		p.set(1, 2);
		sheet.findDataEdge((short) 1, p);
		assertEquals(5, p.getRow());
		// From the end of the run, the next step jumps the empty B7:B9 and lands on B10.
		sheet.findDataEdge((short) 1, p);
		assertEquals(9, p.getRow());
		// Direction 0 goes up: from B10 it jumps back to B6.
		sheet.findDataEdge((short) 0, p);
		assertEquals(5, p.getRow());
		CellRange region = new CellRange(3, 1, 3, 1);
		// Expanding from B4 takes in the filled run around it and stops at the gap before B10.
		sheet.expandArea(region, 0);
		assertTrue(region.sameAs(new CellRange(2, 1, 5, 1)));
	}

	/** A cell format read from a block and changed is put on the block only: bold and a percent format. */
	@Test
	public void formatAppliesToTheBlockOnly() throws Exception
	{
		SheetImpl sheet = newSheet();
		sheet.setNumber(0, 0, 1.5);
		sheet.setText(1, 0, "t");
		sheet.setNumber(2, 0, 2);
		CellFormat format = sheet.getCellFormat(0, 1, 0, 0);
		format.font().setBold(true);
		// Format index 10 shows 1.5 as 150.00%.
		format.number().setFormatIndex(10);
		format.useAllFormats();
		format.setCellFormats(sheet, 0, 0, 1, 0);
		assertEquals("150.00%", sheet.getFormattedText(0, 0));
		assertTrue(sheet.getCell(1, 0).format.font.bold);
		// A3 lies outside A1:A2, so it keeps the plain font and the general number text.
		assertTrue(!sheet.getCell(2, 0).format.font.bold);
		assertEquals("2", sheet.getFormattedText(2, 0));
	}
}
