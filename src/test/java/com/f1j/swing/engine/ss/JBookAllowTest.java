/*
 * Checks three end-user switches on a headless JBook. With the designer barred, F3 is left
 * unconsumed. A simulated click moves the active row only when selections are allowed. Hiding the
 * headings changes the painted pixels, so the cell background shows where the row heading was.
 * Each test builds its own JBook, and the only shared state is the headless property set once
 * before the class runs.
 */
package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What the end user may do or see. With the designer not allowed, F3 does not open
 * it (the key is left to others); with the headings hidden the component paints no heading
 * column.
 */
public class JBookAllowTest
{
	@BeforeClass
	public static void headless()
	{
		// This is set before any JBook is built, so components are created without needing a
		// display.
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	public void f3IsLeftAloneWhenTheDesignerIsNotAllowed()
	{
		JBook book = new JBook();
		book.setAllowDesigner(false);
		KeyEvent f3 = new KeyEvent(book, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F3, KeyEvent.CHAR_UNDEFINED);
		book.keyPressed(f3);
		// An unconsumed event means the component passed over the key, so other listeners still
		// receive F3.
		assertFalse(f3.isConsumed());
	}

	/** With selections not allowed a click on a cell leaves the selection where it was. */
	@Test
	public void clickSelectsOnlyWhenSelectionsAreAllowed()
	{
		for (boolean allowed : new boolean[] { true, false })
		{
			JBook book = new JBook();
			book.setSize(400, 300);
			book.doLayout();
			// the panes are laid out as the first paint lays them out
			book.getSSView().getGeometry(0, 63);
			book.setAllowSelections(allowed);
			// The move, press and release at (200, 100) act as one click, with the button mask
			// only on the press. dispatchEvent sends them through the component's own mouse
			// listeners.
			for (int id : new int[] { MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
				book.dispatchEvent(new MouseEvent(book, id, System.currentTimeMillis(), id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, 200, 100, 1, false, MouseEvent.BUTTON1));
			// A row past 0 is taken to mean the click moved the selection. With selections barred,
			// the active row must stay at 0.
			assertEquals(allowed, book.getActiveRow() > 0);
		}
	}

	@Test
	public void hiddenHeadingsAreNotPainted() throws Exception
	{
		// Point (5, 60) is at the far left, inside the row heading column when that column is
		// shown.
		int shown = paintAt(true, 5, 60);
		int hidden = paintAt(false, 5, 60);
		// the row heading is painted in the face colour; without it the cell background shows
		assertTrue(shown != hidden);
		// Only the low 24 bits are compared because getRGB also returns an alpha byte.
		assertEquals(0xFFFFFF, hidden & 0xFFFFFF);
	}

	private static int paintAt(boolean headings, int x, int y) throws Exception
	{
		final JBook book = new JBook();
		book.setShowRowHeading(headings);
		book.setShowColHeading(headings);
		book.setSize(300, 200);
		book.doLayout();
		final BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = image.createGraphics();
		// A magenta fill marks any pixel that paint leaves untouched, so a white pixel can only
		// come from the component.
		g.setColor(Color.magenta);
		g.fillRect(0, 0, 300, 200);
		// The paint runs on the event thread and invokeAndWait blocks until it finishes, so the
		// pixel is read only after painting ends.
		SwingUtilities.invokeAndWait(() -> book.paint(g));
		g.dispose();
		return image.getRGB(x, y);
	}
}
