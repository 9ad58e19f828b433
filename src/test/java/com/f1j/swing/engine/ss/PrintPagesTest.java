package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import com.f1j.spreadsheet.GRObject;
import com.quavivan.drawing.Format;
import com.quavivan.drawing.Shape;

import org.junit.Test;

public class PrintPagesTest
{
	/**
	 * A pixel counts as ink when its blue channel is below 128. White paper never counts, and a
	 * pure green fill does.
	 */
	private static boolean hasInk(BufferedImage page)
	{
		for (int y = 0; y < page.getHeight(); y++)
			for (int x = 0; x < page.getWidth(); x++)
				if ((page.getRGB(x, y) & 0xFF) < 128)
					return true;
		return false;
	}

	/** The first page prints all its rows, not only those the book's window shows (0..35). */
	@Test
	public void firstPagePrintsRowsBelowTheWindow() throws Exception
	{
		JBook book = new JBook();
		// Row 45 lies below the rows the book's window shows.
		book.setNumber(45, 0, 8888);
		book.setNumber(119, 0, 1);
		JBookPrintTest.ImagePrinterJob printer = new JBookPrintTest.ImagePrinterJob();
		book.filePrint(false, printer);
		assertTrue(hasInk(printer.pages.get(0)));
	}

	/**
	 * Counts pure green pixels; x1 and y1 are excluded.
	 */
	private static int green(BufferedImage image, int x0, int y0, int x1, int y1)
	{
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
				if ((image.getRGB(x, y) & 0xFFFFFF) == 0x00FF00)
					n++;
		return n;
	}

	/** JBook.draw paints the sheet's shapes over the cells, where their anchor cells are drawn. */
	@Test
	public void drawPaintsShapes() throws Exception
	{
		JBook book = new JBook();
		Shape shape = book.addObject(GRObject.eRectangle, 1, 1, 2, 2).getShape().getShape();
		Format format = shape.getFormat();
		format.fill().setForeColor(0x00FF00);
		shape.setFormat(format);
		BufferedImage image = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 400, 200);
		int[] colX = new int[4];
		int[] rowY = new int[4];
		// draw fills colX and rowY, which the checks read as the edges of columns and rows. The
		// first check stays 2 px inside B2:C3 on every side, so its area is (width - 4) * (height
		// - 4); edges 64 and 192 give 124 columns.
		book.draw(g, 0, 0, 0, 0, 400, 200, colX, rowY, 0, 0, 3, 3);
		g.dispose();
		// the fill covers B2:C3 and nothing else
		assertEquals((colX[3] - colX[1] - 4) * (rowY[3] - rowY[1] - 4), green(image, colX[1] + 2, rowY[1] + 2, colX[3] - 2, rowY[3] - 2));
		// Every green pixel of the image lies within B2:C3, its far edges included.
		assertEquals(green(image, 0, 0, 400, 200), green(image, colX[1], rowY[1], colX[3] + 1, rowY[3] + 1));
	}

	/** printObject prints the object alone, at the top left of the page, without the cells. */
	@Test
	public void printObjectPrintsTheObjectAlone() throws Exception
	{
		JBook book = new JBook();
		// A number in row 9 that must not print, because printObject prints the object alone.
		book.setNumber(8, 0, 8888);
		GRObject object = book.addObject(GRObject.eRectangle, 1, 1, 2, 2);
		Shape shape = object.getShape().getShape();
		Format format = shape.getFormat();
		format.fill().setForeColor(0x00FF00);
		shape.setFormat(format);
		JBookPrintTest.ImagePrinterJob printer = new JBookPrintTest.ImagePrinterJob();
		book.printObject(object, false, printer);
		assertEquals(1, printer.pages.size());
		BufferedImage page = printer.pages.get(0);
		// one inch and three quarters in: the page's first cell, and the fill's
		assertEquals(0x00FF00, page.getRGB(60, 78) & 0xFFFFFF);
		// Below y 110 the rest of a 612 by 792 page has no ink, so no cell was printed.
		assertTrue(!hasInk(page.getSubimage(0, 110, 612, 682)));
	}
}
