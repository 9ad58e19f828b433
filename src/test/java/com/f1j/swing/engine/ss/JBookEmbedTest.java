package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 7: an application embeds a JBook and hears its events: edits tell of a modification, a new
 * selection of a selection change, a recalculation is framed by start and end events, scrolling
 * and zooming tell of a view change; a listener removed hears nothing more.
 */
public class JBookEmbedTest
{
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	public void listenersHearEditsSelectionAndRecalc() throws Exception
	{
		JBook book = new JBook();
		final int[] heard = new int[5];
		ModifiedListener modified = e -> heard[0]++;
		book.addModifiedListener(modified);
		book.addSelectionChangedListener(e -> heard[1]++);
		book.addStartRecalcListener(e -> heard[2]++);
		book.addViewChangedListener(e -> heard[4]++);
		book.addEndRecalcListener(e -> {
			assertTrue(e.isCompleted());
			heard[3]++;
		});

		book.setNumber(0, 0, 1);
		assertTrue(heard[0] > 0);
		book.setSelection(2, 2, 3, 3);
		assertEquals(1, heard[1]);
		book.recalc();
		assertEquals(1, heard[2]);
		assertEquals(1, heard[3]);

		book.setTopRow(10);
		book.setViewScale(150);
		assertEquals(2, heard[4]);

		book.removeModifiedListener(modified);
		int before = heard[0];
		book.setNumber(1, 0, 2);
		assertEquals(before, heard[0]);
	}
}
