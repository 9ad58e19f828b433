package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The component paints its sheet; zoom 200 paints text
 * about twice as tall as zoom 100, and the formula view paints a formula's text instead of its
 * value.
 */
public class JBookViewTest
{
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	public void zoomScalesTextAndFormulaViewShowsFormulas() throws Exception
	{
		Rectangle plain = textBounds(false, 100);
		Rectangle zoomed = textBounds(false, 200);
		double ratio = zoomed.height / (double) plain.height;
		assertTrue("zoom ratio " + ratio, ratio > 1.6 && ratio < 2.5);
		Rectangle formula = textBounds(true, 100);
		// "=A1*300" is wider than its value 600
		assertTrue(formula.width > plain.width * 2);
	}

	/** The freeze and split commands undo themselves when the view is frozen or split. */
	@Test
	public void freezeAndSplitToggle() throws Exception
	{
		JBook book = new JBook();
		book.setActiveCell(3, 2);
		book.autoFreezePanes();
		assertTrue(book.isFrozenPanes());
		book.autoFreezePanes();
		assertFalse(book.isFrozenPanes());
		book.autoSplitView(true, true);
		assertTrue(book.isSplitView());
		book.autoSplitView(true, true);
		assertFalse(book.isSplitView());
	}

	/**
	 * With the edit bar on, the bar above the grid shows the active cell's reference and
	 * entry; taking the focus it edits the cell, Enter enters its text; off, the grid takes the top.
	 */
	@Test
	public void editBarShowsAndEditsTheActiveCell() throws Exception
	{
		JBook book = new JBook();
		book.addNotify();
		book.setSize(400, 300);
		book.setFormula(1, 1, "2*3");
		book.setActiveCell(1, 1);
		book.setShowEditBar(true);
		book.doLayout();
		EditBar bar = (EditBar) book.getComponent(book.getComponentCount() - 1);
		assertEquals("B2", bar.cellRef.getText());
		assertEquals("=2*3", bar.entry.getText());
		assertEquals(bar.getHeight(), book.getSSView().getGeometry(0, 63).getViewRect().top);
		book.getAdapter().focusGained(new FocusEvent(bar.entry, FocusEvent.FOCUS_GAINED));
		bar.entry.setText("=10+5");
		book.getAdapter().keyPressed(new KeyEvent(bar.entry, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
		assertEquals(15, book.getNumber(1, 1), 0);
		book.setShowEditBar(false);
		book.doLayout();
		assertFalse(bar.isVisible());
		assertEquals(0, book.getSSView().getGeometry(0, 63).getViewRect().top);
	}

	/** After an edit in the cell, a fill-list item entered in the edit bar opens the next item in the bar. */
	@Test
	public void fillListFollowUpStaysInTheEditBar() throws Exception
	{
		JBook book = new JBook();
		book.addNotify();
		book.setSize(400, 300);
		book.setShowEditBar(true);
		book.doLayout();
		book.setAutoFillItems(book.getAutoFillItemsCount(), "red,green,blue");
		EditBar bar = (EditBar) book.getComponent(book.getComponentCount() - 1);
		book.startEdit(false, true, false);
		book.endEdit();
		book.getAdapter().focusGained(new FocusEvent(bar.entry, FocusEvent.FOCUS_GAINED));
		bar.entry.setText("red");
		book.getAdapter().keyPressed(new KeyEvent(bar.entry, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED));
		assertEquals("red", book.getText(0, 0));
		assertEquals("green", bar.entry.getSelectedText());
	}

	/** A character typed past the in-cell editor's width widens it at once, to the text's width. */
	@Test
	public void cellEditorGrowsWithTheCharacterTyped() throws Exception
	{
		JBook book = new JBook();
		book.addNotify();
		book.setSize(400, 300);
		book.doLayout();
		book.startEdit(false, true, false);
		MultiFontTextPane editor = null;
		for (java.awt.Component c : book.getComponents())
			if (c instanceof MultiFontTextPane)
				editor = (MultiFontTextPane) c;
		int width = editor.getWidth();
		while (editor.getPreferredSize().width <= width)
			editor.getDocument().insertString(editor.getDocument().getLength(), "W", null);
		SwingUtilities.invokeAndWait(() -> { });
		assertTrue(editor.getWidth() + " < " + editor.getPreferredSize().width, editor.getWidth() >= editor.getPreferredSize().width);
	}

	/** Where the component paints the text of B2 (the pixels that differ once it is there). */
	private static Rectangle textBounds(boolean showFormulas, int zoom) throws Exception
	{
		BufferedImage empty = paint(false, showFormulas, zoom);
		BufferedImage full = paint(true, showFormulas, zoom);
		Rectangle r = null;
		for (int y = 0; y < full.getHeight(); y++)
			for (int x = 0; x < full.getWidth(); x++)
				if (full.getRGB(x, y) != empty.getRGB(x, y))
					r = r == null ? new Rectangle(x, y, 1, 1) : r.union(new Rectangle(x, y, 1, 1));
		assertTrue("text painted", r != null);
		return r;
	}

	private static BufferedImage paint(boolean withFormula, boolean showFormulas, int zoom) throws Exception
	{
		final JBook book = new JBook();
		book.setNumber(0, 0, 2);
		if (withFormula)
			book.setFormula(1, 1, "A1*300");
		book.setShowFormulas(showFormulas);
		book.setViewScale(zoom);
		book.setSize(500, 300);
		book.doLayout();
		final BufferedImage image = new BufferedImage(500, 300, BufferedImage.TYPE_INT_RGB);
		final Graphics2D g = image.createGraphics();
		g.setColor(Color.magenta);
		g.fillRect(0, 0, 500, 300);
		SwingUtilities.invokeAndWait(() -> book.paint(g));
		g.dispose();
		return image;
	}
}
