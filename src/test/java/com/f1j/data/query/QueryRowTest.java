/*
 * Builds query rows with a reusable builder and compares query values of numbers, nulls and dates.
 * An equal value built for two different rows comes back as the same object.
 */
package com.f1j.data.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

public class QueryRowTest {

	@Test
	public void builtRowHoldsValuesAndInternsEqualOnes() throws Exception {
		RowBuilder builder = QueryRow.createRow(null);
		builder.setInt(0, 200);
		builder.setString(1, "ab");
		// take returns the finished row and leaves the builder ready for the next row.
		QueryRow first = builder.take();
		builder.setInt(0, 200);
		builder.clearValue(1);
		QueryRow second = builder.take();

		assertEquals(200, first.getValue(0).asInt());
		assertEquals("ab", first.getValue(1).getString());
		assertTrue(second.getValue(1).isNull());
		// The two equal 200s are one shared object, not just equal.
		assertSame(first.getValue(0), second.getValue(0));
	}

	@Test
	public void narrowStorageKeepsLogicalTypeAndOrder() {
		QueryValue small = QueryValue.ofLong(5);
		// 5000000000 lies beyond the int range, yet 5 still compares below it, whatever form each
		// is stored in.
		QueryValue large = QueryValue.ofLong(5000000000L);
		assertEquals(4, small.getType());
		assertEquals(1, small.getStorageType());
		assertTrue(small.compareWith(large) < 0);
		// A null value orders before any number.
		assertTrue(QueryValue.getNull().compareWith(small) < 0);
	}

	@Test
	public void datesCompareByTime() {
		QueryValue early = QueryValue.ofDate(new Date(1000L));
		QueryValue late = QueryValue.ofDate(new Date(2000L));
		assertTrue(early.isDate());
		assertTrue(early.compareWith(late) < 0);
		// getLong of a date gives the milliseconds it was built from.
		assertEquals(1000L, early.getLong(null));
	}
}
