/*
 * Checks three kinds of pivot storage: a value list that keeps each distinct value once, date
 * grouping that builds a chain of lists, and a cache field that maps records to shared items. Each
 * test builds its objects fresh and asserts on counts and returned values.
 */
package com.f1j.ss.pivot;

import static org.junit.Assert.*;

import org.junit.Test;

public class PivotValueListTest
{
	@Test
	public void uniqueValuesAreKeptOnceButCountedAsEntries()
	{
		PivotValueList list = new PivotValueList();
		list.addNumber(5, true);
		list.addNumber(5, true);
		list.addBlank(true);
		list.addBlank(true);
		// Four adds give two distinct items, 5 and a blank. A repeated value adds no item but
		// still counts as an entry, so there are 2 items and 4 entries.
		assertEquals(2, list.getItemCount());
		assertEquals(4, list.getEntryCount());
		assertEquals(5d, list.getItem(0).getNumber(), 0d);
		assertTrue(list.getItem(1) instanceof BlankValue);
		list.clearItems();
		// Clearing the items also resets the entry count.
		assertEquals(0, list.getEntryCount());
	}

	@Test
	public void dateGroupingChainsOneListPerDateType()
	{
		PivotValueList list = new PivotValueList();
		// months (index 4) and years (index 6)
		list.setDateGrouping(DateGrouping.typeBits[4] | DateGrouping.typeBits[6], true, false, 1d, 9d, 1d);
		DateGrouping first = (DateGrouping) list.getGrouping();
		assertEquals(5, first.getDateType());
		assertFalse(first.wantsDefaultEnd());
		DateGrouping second = (DateGrouping) first.getNextList().getGrouping();
		assertEquals(7, second.getDateType());
		// One list is made per set bit, so the second list ends the chain.
		assertNull(second.getNextList());
	}

	@Test
	public void cacheFieldGivesEachRecordItsItemAndBlankPastTheEnd()
	{
		CacheField field = new CacheField(0, false);
		field.addRecord(new LongValue(3));
		field.addRecord(new DoubleValue(3d));
		field.addRecord(new ErrorValue(7));
		// LongValue 3 and DoubleValue 3 share one cache item and the error is a second item, so
		// three records give 2 items.
		assertEquals(2, field.getCacheItemCount());
		assertEquals(3d, field.getValue(1).getNumber(), 0d);
		assertEquals(7, ((ErrorValue) field.getValue(2)).getErrorCode());
		// Index 3 is past the three records, so it reads as a blank.
		assertTrue(field.getValue(3) instanceof BlankValue);
	}
}
