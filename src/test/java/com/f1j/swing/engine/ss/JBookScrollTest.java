package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The book's scroll bars move the view's top row and left column and report a view change; a
 * click on a sheet tab makes that sheet the active one.
 */
public class JBookScrollTest
{
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	private static JBook layOut() throws Exception
	{
		final JBook book = new JBook();
		book.setNumSheets(3);
		// the horizontal bar reaches ten columns past the last one used
		book.setNumber(0, 30, 1);
		book.setSize(500, 300);
		book.doLayout();
		final Graphics2D g = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB).createGraphics();
		SwingUtilities.invokeAndWait(() -> book.paint(g));
		g.dispose();
		return book;
	}

	private static JScrollBar bar(JBook book, int orientation)
	{
		for (Component c : book.getComponents())
			if (c instanceof JScrollBar && ((JScrollBar) c).getOrientation() == orientation && c.isVisible())
				return (JScrollBar) c;
		throw new AssertionError("no scroll bar " + orientation);
	}

	private static String click(JBook book, int x, int y)
	{
		book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		return book.getSelection();
	}

	@Test
	public void scrollBarsMoveTheViewAndReportIt() throws Exception
	{
		final JBook book = layOut();
		final int[] changes = new int[1];
		book.addViewChangedListener(e -> changes[0]++);
		bar(book, JScrollBar.VERTICAL).getModel().setValue(12);
		assertEquals(12, book.getTopRow());
		assertEquals(1, changes[0]);
		bar(book, JScrollBar.HORIZONTAL).getModel().setValue(25);
		assertEquals(25, book.getLeftCol());
		assertEquals(2, changes[0]);
		// the bars follow a scroll made through the API
		book.setTopRow(20);
		assertEquals(20, bar(book, JScrollBar.VERTICAL).getValue());
	}

	@Test
	public void clickOnTabSelectsSheetAndHiddenBarsLeaveNoComponent() throws Exception
	{
		final JBook book = layOut();
		SheetTabBar tabs = null;
		for (Component c : book.getComponents())
			if (c instanceof SheetTabBar)
				tabs = (SheetTabBar) c;
		final int x = tabs.getFontMetrics(tabs.getFont()).stringWidth(book.getSheetName(0)) + 20;
		tabs.dispatchEvent(new MouseEvent(tabs, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, 5, 1, false, MouseEvent.BUTTON1));
		assertEquals(1, book.getSheet());

		book.setShowTabs((short) 0);
		book.setShowHScrollBar((short) 0);
		book.doLayout();
		assertTrue(!tabs.isVisible());
		for (Component c : book.getComponents())
			assertTrue(!(c instanceof JScrollBar) || !c.isVisible() || ((JScrollBar) c).getOrientation() == JScrollBar.VERTICAL);
	}

	/** After scrolling down and back, a click at the top left cell hits row 1 and column A again. */
	@Test
	public void scrollingBackShowsTheTopRowAndLeftColumn() throws Exception
	{
		final JBook book = layOut();
		final int x = 40, y = 22;
		book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		assertEquals("A1", book.getSelection());
		book.setTopRow(5);
		book.setLeftCol(5);
		book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		assertEquals("F6", book.getSelection());
		book.setTopRow(0);
		book.setLeftCol(0);
		book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
		assertEquals("A1", book.getSelection());
	}

	/** The top row and left column set for a sheet not shown scroll that sheet, not the one shown. */
	@Test
	public void topRowAndLeftColumnOfAnotherSheet() throws Exception
	{
		final JBook book = new JBook();
		book.setNumSheets(2);
		book.setTopRow(7, 1);
		book.setLeftCol(4, 1);
		assertEquals(0, book.getTopRow());
		assertEquals(0, book.getLeftCol());
		assertEquals(4, book.getLeftCol(1));
		book.setSheet(1);
		assertEquals(7, book.getTopRow());
		assertEquals(4, book.getLeftCol());
	}

	/** Frozen rows and columns stay at the top and left while the scroll bar and setLeftCol move the rest. */
	@Test
	public void frozenPanesStayWhileTheRestScrolls() throws Exception
	{
		final JBook book = layOut();
		book.setActiveCell(3, 2);
		book.autoFreezePanes();
		bar(book, JScrollBar.VERTICAL).getModel().setValue(20);
		book.setLeftCol(6);
		final Graphics2D g = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB).createGraphics();
		SwingUtilities.invokeAndWait(() -> book.paint(g));
		g.dispose();
		assertEquals(3, book.getFixedRows());
		// A1 in the frozen corner; then the third column and fourth row shown
		assertEquals("A1", click(book, 40, 22));
		assertEquals("G21", click(book, 200, 73));
		assertEquals(20, book.getTopRow());
	}

	/**
	 * The split command splits above and left of the active cell; the lower panes scroll apart from
	 * the upper ones, a drag moves a bar, and the command again removes the split.
	 */
	@Test
	public void splitViewSplitsAtTheActiveCellIntoPanesThatScrollApart() throws Exception
	{
		final JBook book = layOut();
		final java.awt.Rectangle c4 = new java.awt.Rectangle();
		book.rangeToPixels(3, 2, 3, 2, c4);
		book.setActiveCell(3, 2);
		book.autoSplitView(true, true);
		final Graphics2D g = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB).createGraphics();
		SwingUtilities.invokeAndWait(() -> book.paint(g));
		// the lower right pane starts with C4 below and right of the 7-pixel bars
		assertEquals("C4", click(book, c4.x + 10, c4.y + 10));
		book.setTopRow(10);
		SwingUtilities.invokeAndWait(() -> book.paint(g));
		assertEquals("C11", click(book, c4.x + 10, c4.y + 10));
		assertEquals("C3", click(book, c4.x + 10, c4.y - 4));
		// the horizontal bar dragged down by two rows
		book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 40, c4.y + 3, 1, false, MouseEvent.BUTTON1));
		book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, 40, c4.y + 3 + 2 * c4.height, 1, false, MouseEvent.BUTTON1));
		book.dispatchEvent(new MouseEvent(book, MouseEvent.MOUSE_RELEASED, 0, 0, 40, c4.y + 3 + 2 * c4.height, 1, false, MouseEvent.BUTTON1));
		final java.awt.Point split = new java.awt.Point();
		assertTrue(book.getSplitPos(split));
		assertEquals(new java.awt.Point(2, 5), split);
		book.autoSplitView(true, true);
		assertTrue(!book.isSplitView());
		g.dispose();
	}
}
