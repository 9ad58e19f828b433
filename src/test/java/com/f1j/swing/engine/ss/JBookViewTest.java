package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 40 (and the paint path of job 1): the component paints its sheet; zoom 200 paints text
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
