/*
 * Checks how FormatRunList splits text into font runs, each starting at a character index.
 * Applying a font to a span splits the runs around it, and normalize merges neighbours whose fonts
 * are equal.
 */
package com.quavivan.paint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Font runs of rich cell text (a font applied to part of a cell's text).
 */
public class FormatRunListTest {

	@Test
	public void fontRunSplitsTheTextAndNormalizeMergesEqualRuns() {
		TextFont plain = new TextFont("Arial", 200, false, false);
		TextFont bold = new TextFont("Arial", 200, true, false);
		FormatRunList runs = new FormatRunList();
		runs.setFont(plain);
		// characters 2..5 of a 10 character text become bold
		runs.setFontRun(bold, 2, 4, 10);
		assertEquals(3, runs.size());
		assertEquals(0, runs.getItemIndex(0));
		assertEquals(2, runs.getItemIndex(1));
		assertEquals(6, runs.getItemIndex(2));
		assertSame(bold, runs.getItem(runs.runIndexAt(5)));
		assertSame(plain, runs.getItem(runs.runIndexAt(6)));
		// making them plain again leaves runs with equal fonts, which normalize joins
		runs.setFontRun(new TextFont("Arial", 200, false, false), 2, 4, 10);
		runs.normalize();
		assertEquals(1, runs.size());
	}

	@Test
	public void aRunToTheEndHasNoTail() {
		TextFont plain = new TextFont("Arial", 200, false, false);
		TextFont italic = new TextFont("Arial", 200, false, true);
		FormatRunList runs = new FormatRunList();
		runs.setFont(plain);
		// Start 5 with length 10 runs past the 8 character text, so no plain tail follows and only
		// runs at 0 and 5 remain.
		runs.setFontRun(italic, 5, 10, 8);
		assertEquals(2, runs.size());
		assertEquals(5, runs.getItemIndex(1));
	}
}
