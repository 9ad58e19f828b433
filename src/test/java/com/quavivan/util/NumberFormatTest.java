/*
 * Parses number format codes into FormatSections and renders Cell values through them into a
 * FormatBuffer, using a US English Group. Most codes are read with the basic locale info for the
 * internal id, so the period is the decimal point and the comma groups thousands.
 */
package com.quavivan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Cell display: a value shown through a number format code.
 */
public class NumberFormatTest {
	private static final Group GROUP = new Group(Locale.EN_US, Locale.EN_US);

	private static FormatSections parse(String code) {
		FormatSections fs = new FormatSections();
		assertTrue(code, fs.parseString(GROUP, new TextBuffer(code), null, GROUP.getBasicLocaleInfo(0x60000000)));
		return fs;
	}

	private static FormatBuffer show(String code, double value) {
		FormatBuffer buf = new FormatBuffer();
		parse(code).formatValue(GROUP, new Cell(value), buf);
		return buf;
	}

	@Test
	public void numbersShowThroughTheirFormat() {
		assertEquals("1,234.57", show("#,##0.00", 1234.567).toString());
		assertEquals("50%", show("0%", 0.5).toString());
		assertEquals("1.23E+04", show("0.00E+00", 12345.678).toString());
		// 1.25 shows as the whole part 1 plus the fraction 1/4 with a one-digit denominator.
		assertEquals("1 1/4", show("# ?/?", 1.25).toString());
		// General hides the binary error in 0.1 + 0.2, which is stored as 0.30000000000000004.
		assertEquals("0.3", show("General", 0.1 + 0.2).toString());
	}

	@Test
	public void sectionsPickSignAndColor() {
		// The first section covers positives and the second covers negatives. The second shows
		// parentheses and no minus sign, and the red color belongs only to the first section,
		// which m_bIsColorIndex flags.
		assertEquals("(5)", show("[Red]0;(0)", -5).toString());
		FormatBuffer positive = show("[Red]0;(0)", 5);
		assertEquals("5", positive.toString());
		assertTrue(positive.m_bIsColorIndex);
		// A code with a single section shows negatives with a minus sign.
		assertEquals("-5", show("0", -5).toString());
	}

	@Test
	public void datesAndTimesShowThroughTheirFormat() {
		assertEquals("1/2/03", show("m/d/yy", 37623).toString());
		assertEquals("2-Jan-03", show("d-mmm-yy", 37623).toString());
		assertEquals("6:00 PM", show("h:mm AM/PM", 0.75).toString());
		// Brackets let the hours pass 24, so 1.5 days shows as 36 hours.
		assertEquals("36:00:00", show("[h]:mm:ss", 1.5).toString());
	}

	@Test
	public void formatCodeIsWrittenBackAsParsed() {
		String code = "[Red]#,##0.00_);($#,##0.00)";
		TextBuffer back = new TextBuffer();
		parse(code).writeTo(GROUP, GROUP.getBasicLocaleInfo(0x60000000), back);
		assertEquals(code, back.toString());
	}

	@Test
	public void groupLocaleReadsFormatCodes() {
		FormatSections fs = new FormatSections();
		assertTrue(fs.parseString(GROUP, new TextBuffer("0.0"), null, GROUP.getBasicLocaleInfo()));
		FormatBuffer buf = new FormatBuffer();
		fs.formatValue(GROUP, new Cell(2.25), buf);
		// Uses the group's own locale info. 2.25 rounds up to 2.3 with one decimal place.
		assertEquals("2.3", buf.toString());
	}

	@Test
	public void invalidCodesAreRejected() {
		FormatSections fs = new FormatSections();
		// Five sections are more than the format allows, and an unclosed quote is invalid too.
		assertFalse(fs.parseString(GROUP, new TextBuffer("0;0;0;0;0"), null, GROUP.getBasicLocaleInfo(0x60000000)));
		assertFalse(fs.parseString(GROUP, new TextBuffer("\"open"), null, GROUP.getBasicLocaleInfo(0x60000000)));
	}
}
