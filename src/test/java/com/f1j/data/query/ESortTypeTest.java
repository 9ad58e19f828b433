package com.f1j.data.query;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ESortTypeTest
{
	/** The stored number of a sort type reads back as the same type; unknown numbers are no sort. */
	@Test
	public void storedIndexReadsBack()
	{
		assertSame(ESortType.Descending, ESortType.getSortType(ESortType.Descending.getIndex()));
		// 7 is no stored sort type, so it reads back as no sort.
		assertSame(ESortType.None, ESortType.getSortType(7));
	}

	/** Data must be sorted again only to reach another sorting order. */
	@Test
	public void shouldSortOnlyForAnotherOrder()
	{
		assertTrue(ESortType.Ascending.shouldSort(ESortType.Descending));
		assertFalse(ESortType.Ascending.shouldSort(ESortType.Ascending));
		// When no sort is asked for, nothing is sorted again, whatever the present order.
		assertFalse(ESortType.Descending.shouldSort(ESortType.None));
	}
}
