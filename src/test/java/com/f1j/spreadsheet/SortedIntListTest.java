package com.f1j.spreadsheet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SortedIntListTest
{
	/** Page breaks stay sorted, without duplicates, whatever order they are added in. */
	@Test
	public void breaksStaySortedAndUnique()
	{
		// A null array starts an empty list. Adding 10 a second time still leaves a single 10.
		SortedIntList breaks = new SortedIntList(null);
		breaks.addBreak(40);
		breaks.addBreak(10);
		breaks.addBreak(25);
		breaks.addBreak(10);
		assertArrayEquals(new int[] { 10, 25, 40 }, breaks.toArray());
		assertTrue(breaks.removeBreak(25));
		// Removing a break that is not there reports false and changes nothing.
		assertFalse(breaks.removeBreak(25));
		assertArrayEquals(new int[] { 10, 40 }, breaks.toArray());
	}

	/** Layout asks for the next break at or after a row; -1 when none is left. */
	@Test
	public void ceilingFindsNextBreakOrNone()
	{
		// An unsorted array is put in order on construction.
		SortedIntList breaks = new SortedIntList(new int[] { 30, 10, 20 });
		assertEquals(10, breaks.ceiling(0));
		// Ceiling is inclusive, so 20 finds 20.
		assertEquals(20, breaks.ceiling(20));
		assertEquals(30, breaks.ceiling(21));
		assertEquals(-1, breaks.ceiling(31));
	}

	/** The break a cell lies on or after; a flag in the high bit does not change the order. */
	@Test
	public void nearestBreakIgnoresFlagBit()
	{
		SortedIntList breaks = new SortedIntList(null);
		breaks.addBreak(5);
		// The flag sits in the sign bit, yet the break still sorts and reports as 12.
		breaks.addBreak(12 | Integer.MIN_VALUE);
		// No break lies at or below 4, so the result is -1. 11 falls after 5 and before 12, so it
		// finds 5.
		assertEquals(-1, breaks.nearestBreak(4));
		assertEquals(5, breaks.nearestBreak(11));
		assertEquals(12, breaks.nearestBreak(12));
		assertTrue(breaks.contains(12));
	}
}
