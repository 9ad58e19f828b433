/*
 * Paints a JBook onto offscreen images and checks the pixels: the text of a cell must land inside
 * that cell, the active-cell frame must invert a fill, and a medium border must paint more pixels
 * than a thin one. JBook.draw fills arrays with the column and row edges it used, and those edges
 * bound the search for text. The other tests paint through the adapter and count pixels of one
 * exact colour.
 */
package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A cell range painted through JBook.draw onto an image; the cell's text lands inside its
 * cell, vertically within its row.
 */
public class ViewRenderTest
{
	/**
	 * Runs before any test so drawing works without a display.
	 */
	@BeforeClass
	public static void headless()
	{
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	public void textIsPaintedInsideItsCell() throws Exception
	{
		JBook book = new JBook();
		book.setText(1, 1, "WWWW");
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.magenta);
		g.fillRect(0, 0, 400, 200);
		// draw writes the column edges into colX and the row edges into rowY. Their lengths are
		// sized for the range drawn.
		int[] colX = new int[4];
		int[] rowY = new int[5];
		book.draw(g, 0, 0, 0, 0, 400, 200, colX, rowY, 0, 0, 4, 3);
		g.dispose();

		// B2 is column 1, row 1, so its box runs from colX[1] to colX[2] and from rowY[1] to
		// rowY[2].
		int left = colX[1], right = colX[2], top = rowY[1], bottom = rowY[2];
		int minX = Integer.MAX_VALUE, maxX = -1, minY = Integer.MAX_VALUE, maxY = -1;
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 400; x++)
				if (isDark(image.getRGB(x, y)) && x > colX[0] && y > rowY[0])
				{
					minX = Math.min(minX, x);
					maxX = Math.max(maxX, x);
					minY = Math.min(minY, y);
					maxY = Math.max(maxY, y);
				}
		assertTrue("text found", maxX >= 0);
		// The strict comparisons keep the text inside the cell, off its border lines.
		assertTrue(minX > left && maxX < right);
		assertTrue(minY > top && maxY < bottom);
	}

	/** The active-cell frame inverts a cell fill under it (yellow turns blue). */
	@Test
	public void activeCellFrameInvertsTheFill() throws Exception
	{
		JBook book = new JBook();
		book.setSize(400, 200);
		book.doLayout();
		com.f1j.spreadsheet.CellFormat format = book.getCellFormat(1, 1, 3, 3);
		format.fill().setSolid();
		// Fills B2:D4 solidly with colour index 13. The frame on C3 must then leave more than 100
		// pixels of pure blue.
		format.fill().setForeColorIndex(13);
		book.setCellFormat(format, 1, 1, 3, 3);
		book.setSelection(2, 2, 2, 2);
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		book.getAdapter().paint(g);
		g.dispose();
		int inverted = 0;
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 400; x++)
				if ((image.getRGB(x, y) & 0xFFFFFF) == 0x0000FF)
					inverted++;
		assertTrue(inverted > 100);
	}

	/** A medium red top border paints red and wider than a thin one. */
	@Test
	public void mediumBorderPaintsInItsColourAndWidth() throws Exception
	{
		int thin = redPixels(com.f1j.spreadsheet.CellFormat.eBorderThin);
		int medium = redPixels(com.f1j.spreadsheet.CellFormat.eBorderMedium);
		assertTrue(thin > 0);
		// The medium border must have more than 1.5 times the red pixels of the thin one. With
		// integer division, 40 thin pixels mean more than 60.
		assertTrue(medium > thin * 3 / 2);
	}

	private static int redPixels(short style) throws Exception
	{
		JBook book = new JBook();
		book.setSize(400, 200);
		book.doLayout();
		com.f1j.spreadsheet.CellFormat format = book.getCellFormat(1, 1, 1, 1);
		format.setTopBorder(style);
		format.setTopBorderColor(0xFF0000);
		book.setCellFormat(format, 1, 1, 1, 1);
		// Moves the selection to F6, well away from B2, so the active-cell frame cannot cover the
		// red border.
		book.setSelection(5, 5, 5, 5);
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		book.getAdapter().paint(g);
		g.dispose();
		int red = 0;
		for (int y = 0; y < 200; y++)
			for (int x = 0; x < 400; x++)
				if ((image.getRGB(x, y) & 0xFFFFFF) == 0xFF0000)
					red++;
		return red;
	}

	private static boolean isDark(int rgb)
	{
		// A pixel is dark only when all three channels are below 80. The magenta background has
		// red and blue at 255, so it never counts.
		return ((rgb >> 16) & 0xFF) < 80 && ((rgb >> 8) & 0xFF) < 80 && (rgb & 0xFF) < 80;
	}
}
