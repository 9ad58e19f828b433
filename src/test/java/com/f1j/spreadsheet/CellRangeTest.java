package com.f1j.spreadsheet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CellRangeTest
{
	/** A range dragged up-left is put in order, and grows to take in points and other ranges. */
	@Test
	public void normalizeIncludeAndUnion()
	{
		// Built from (5,4) to (2,1); normalize swaps the ends so first is not after last.
		CellRange range = new CellRange(5, 4, 2, 1);
		range.normalize();
		assertEquals("[2,1:5,4]", range.toString());
		// The point counts as column 7, row 0: the range grows up to row 0 and right to column 7.
		range.include(new CellPoint(7, 0));
		assertEquals("[0,1:5,7]", range.toString());
		range.setUnion(range, new CellRange(9, 9, 9, 9));
		assertEquals("[0,1:9,9]", range.toString());
		// Counts are inclusive: rows 0 to 9 give 10, columns 1 to 9 give 9.
		assertEquals(10, range.getRowCount());
		assertEquals(9, range.getColCount());
	}

	/** Overlap, containment and the empty range (last before first). */
	@Test
	public void containmentAndOverlap()
	{
		CellRange range = new CellRange(2, 2, 4, 4);
		assertTrue(range.contains(3, 3));
		assertFalse(range.contains(5, 3));
		assertTrue(range.intersects(new CellRange(4, 4, 8, 8)));
		assertFalse(range.intersects(new CellRange(5, 0, 6, 9)));
		assertTrue(new CellRange(3, 3, 3, 4).isWithin(range));
		// The default range is empty and not valid.
		assertTrue(new CellRange().isEmpty());
		assertFalse(new CellRange().isValid());
	}

	/** Whole rows span every column, whole columns every row; both make the whole sheet. */
	@Test
	public void wholeRowsAndColumns()
	{
		// Full rows need the column span 0 to MAX_COL.
		CellRange rows = new CellRange(3, 0, 5, CellRange.MAX_COL);
		assertTrue(rows.isFullRows());
		assertFalse(rows.isFullColumns());
		CellRange sheet = new CellRange(0, 0, CellRange.MAX_ROW, CellRange.MAX_COL);
		assertTrue(sheet.isWholeSheet());
	}
}
