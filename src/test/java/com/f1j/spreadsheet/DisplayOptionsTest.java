package com.f1j.spreadsheet;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DisplayOptionsTest
{
	/** On screen row headings belong to the left panes and column headings to the upper ones. */
	@Test
	public void screenHeadingsFollowThePane()
	{
		DisplayOptions screen = new DisplayOptions();
		// Panes 0 and 1 show row headings and pane 2 does not; pane 2 shows column headings and
		// pane 1 does not.
		assertTrue(screen.showRowHeadings(0));
		assertTrue(screen.showRowHeadings(1));
		assertFalse(screen.showRowHeadings(2));
		assertTrue(screen.showColHeadings(2));
		assertFalse(screen.showColHeadings(1));
	}

	/** A printed page has no panes: headings print on every page once switched on. */
	@Test
	public void printHeadingsIgnoreThePane()
	{
		SheetPrintFlags print = new SheetPrintFlags();
		// Row headings stay off until switched on, whatever the pane.
		assertFalse(print.showRowHeadings(0));
		print.rowHeadings = true;
		print.colHeadings = true;
		assertTrue(print.showRowHeadings(3));
		assertTrue(print.showColHeadings(3));
		// Gridlines stay off, since only the heading flags were set.
		assertFalse(print.showGridlines());
	}
}
