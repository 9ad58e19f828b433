/*
 * Checks how Locale packs a language and a country into an int id and reads them back. It also
 * checks which separators and metric flag a Group takes from its format locale.
 */
package com.quavivan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Locale ids and the separators of a format locale.
 */
public class LocaleTest {

	@Test
	public void localeIdsPackLanguageAndCountry() {
		assertEquals(Locale.EN_US, Locale.makeLocaleID("en", "US", (short) 0));
		int de = Locale.makeLocaleID("de", "DE", (short) 0);
		assertEquals("de", Locale.getLanguage(de));
		assertEquals("DE", Locale.getCountry(de));
		// The assertions treat this id as internal with language en. Below, it gives period and
		// comma separators even though the group's format locale is German.
		assertTrue(Locale.isAnyInternalLocale(0x60000000));
		assertEquals("en", Locale.getLanguage(0x60000000));
		assertEquals(932, Locale.getCodePage(Locale.makeLocaleID("ja", "JP", (short) 0)));
	}

	@Test
	public void separatorsFollowTheFormatLocale() {
		int de = Locale.makeLocaleID("de", "DE", (short) 0);
		// The second id is German, and the group's separators and metric flag follow it.
		Group g = new Group(Locale.EN_US, de);
		BasicLocaleInfo bli = g.getBasicLocaleInfo();
		assertEquals(',', bli.m_ctDecimalSeparator.ch);
		assertEquals(';', bli.m_ctListSeparator.ch);
		assertTrue(bli.m_bMetric);
		BasicLocaleInfo internal = g.getBasicLocaleInfo(0x60000000);
		assertEquals('.', internal.m_ctDecimalSeparator.ch);
		assertEquals(',', internal.m_ctListSeparator.ch);
		assertFalse(new Group(Locale.EN_US, Locale.EN_US).getBasicLocaleInfo().m_bMetric);
	}
}
