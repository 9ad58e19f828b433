/*
 * Converts between serial numbers and the year, month and day fields of DateTime. It also reads
 * typed dates and times through a US English Group parser and turns them into serials.
 */
package com.quavivan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Serial dates: the 1900 date system and reading typed dates and times.
 */
public class DateTimeTest {
	private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

	@Test
	public void serialsFollowThe1900DateSystem() {
		DateTime dt = new DateTime();
		// In the 1900 date system, serial 60 is 29 February 1900, a day that year never had, so
		// serial 61 is 1 March.
		assertTrue(dt.numberToDate(60, 0));
		assertEquals(1900 * 10000 + 2 * 100 + 29, dt.m_nYear * 10000 + dt.m_nMonth * 100 + dt.m_nDay);
		assertTrue(dt.numberToDate(61, 0));
		assertEquals(3, dt.m_nMonth);
		dt.m_nYear = 2003;
		dt.m_nMonth = 1;
		dt.m_nDay = 2;
		assertTrue(dt.dateToNumber());
		assertEquals(37623.0, dt.m_nNumber, 0);
	}

	private static double read(String text) {
		DateTime dt = new DateTime();
		ParseCursor pc = GROUP.getStringParser(text);
		// stringToDateTime fills the fields, and dateTimeToNumber combines them into m_nNumber,
		// whose fraction is the time of day.
		assertTrue(text, dt.stringToDateTime(GROUP, pc, null));
		assertTrue(dt.dateTimeToNumber());
		return dt.m_nNumber;
	}

	@Test
	public void typedDatesAndTimesAreRead() {
		assertEquals(37623.0, read("1/2/2003"), 0);
		assertEquals(37623.0, read("2-Jan-2003"), 0);
		// 22:30 is 22.5 of 24 hours, which is 0.9375 of a day.
		assertEquals(0.9375, read("10:30 PM"), 1e-9);
		assertEquals(37623.5, read("1/2/2003 12:00"), 1e-9);
	}

	@Test
	public void impossibleDatesAreRejected() {
		DateTime dt = new DateTime();
		assertFalse(dt.stringToDateTime(GROUP, GROUP.getStringParser("2/30/2003"), null));
		// An hour of 25 is out of range, just as 30 February is.
		assertFalse(dt.stringToDateTime(GROUP, GROUP.getStringParser("25:00"), null));
	}
}
