/*
 * Checks LineBreaker's per-character break flags and its detection of text direction from the
 * first strong character. Both tests use a breaker built for the same locale code.
 */
package com.quavivan.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quavivan.util.TextBuffer;

import org.junit.Test;

/**
 * Word wrap and direction of cell text (text laid out in cells).
 */
public class LineBreakerTest {

	@Test
	public void breaksAfterSpacesAndMarksThem() {
		LineBreaker b = LineBreaker.forLocale(1033);
		// In "ab cd" the space at index 2 carries SPACE and the 'b' at index 1 carries JOINS. The
		// 'c' after the space has no JOINS, and Latin text sets no HAS_RTL.
		int[] flags = b.breakFlags(null, new TextBuffer("ab cd"));
		assertTrue((flags[2] & LineBreaker.SPACE) != 0);
		assertEquals(0, flags[3] & LineBreaker.JOINS);
		assertTrue((flags[1] & LineBreaker.JOINS) != 0);
		assertEquals(0, flags[0] & LineBreaker.HAS_RTL);
	}

	@Test
	public void firstStrongCharacterGivesTheDirection() {
		LineBreaker b = LineBreaker.forLocale(1033);
		// Digits and spaces are neutral, so the first letter decides. Text with no letter at all
		// is DIRECTION_NEUTRAL.
		assertEquals(LineBreaker.DIRECTION_LTR, b.detectDirection(new TextBuffer("12 abc")));
		assertEquals(LineBreaker.DIRECTION_RTL, b.detectDirection(new TextBuffer("1 \u05D0\u05D1")));
		assertEquals(LineBreaker.DIRECTION_NEUTRAL, b.detectDirection(new TextBuffer("12 ")));
		// Entry 0 carries HAS_RTL and HAS_DIGITS for the whole text, even though character 0 is a
		// letter and the digit comes later.
		int[] flags = b.breakFlags(null, new TextBuffer("\u05D0 1"));
		assertTrue((flags[0] & LineBreaker.HAS_RTL) != 0);
		assertTrue((flags[0] & LineBreaker.HAS_DIGITS) != 0);
	}
}
