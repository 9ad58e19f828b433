package com.f1j.swing.engine.ss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class JBookPrintTest
{
	/** A printer that prints each page into an image of the page's size in points. */
	static class ImagePrinterJob extends PrinterJob
	{
		Printable printable;
		PageFormat format;
		int copies;
		final List<BufferedImage> pages = new ArrayList<BufferedImage>();

		public void setPrintable(Printable p)
		{
			printable = p;
		}

		public void setPrintable(Printable p, PageFormat f)
		{
			printable = p;
			format = f;
		}

		public void setPageable(Pageable document)
		{
		}

		public boolean printDialog()
		{
			return true;
		}

		public PageFormat pageDialog(PageFormat page)
		{
			return page;
		}

		public PageFormat defaultPage(PageFormat page)
		{
			return (PageFormat) page.clone();
		}

		public PageFormat validatePage(PageFormat page)
		{
			return page;
		}

		public void print() throws PrinterException
		{
			for (int i = 0; i < 20; i++)
			{
				BufferedImage page = new BufferedImage((int) format.getWidth(), (int) format.getHeight(), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = page.createGraphics();
				g.setColor(Color.white);
				g.fillRect(0, 0, page.getWidth(), page.getHeight());
				if (printable.print(g, format, i) != Printable.PAGE_EXISTS)
					return;
				pages.add(page);
			}
		}

		public void setCopies(int copies)
		{
			this.copies = copies;
		}

		public int getCopies()
		{
			return copies;
		}

		public String getUserName()
		{
			return "";
		}

		public void setJobName(String jobName)
		{
		}

		public String getJobName()
		{
			return "";
		}

		public void cancel()
		{
		}

		public boolean isCancelled()
		{
			return false;
		}
	}

	private static boolean hasInk(BufferedImage page)
	{
		for (int y = 0; y < page.getHeight(); y++)
			for (int x = 0; x < page.getWidth(); x++)
				if ((page.getRGB(x, y) & 0xFF) < 128)
					return true;
		return false;
	}

	/** 120 rows print on letter paper with 1 inch margins: 50 rows a page, with the sheet's copies. */
	@Test
	public void printsPagesWithPageSetup() throws Exception
	{
		JBook book = new JBook();
		for (int row = 0; row < 120; row++)
			book.setNumber(row, 0, row);
		book.setPrintNumberOfCopies(2);
		ImagePrinterJob printer = new ImagePrinterJob();
		book.filePrint(false, printer);
		assertEquals(3, printer.pages.size());
		assertEquals(612, printer.pages.get(0).getWidth());
		assertEquals(PageFormat.PORTRAIT, printer.format.getOrientation());
		assertEquals(2, printer.copies);
		assertTrue(hasInk(printer.pages.get(2)));
	}

	/** A landscape page holds fewer rows, so the same sheet takes more pages. */
	@Test
	public void landscapeTakesMorePages() throws Exception
	{
		JBook book = new JBook();
		for (int row = 0; row < 120; row++)
			book.setNumber(row, 0, row);
		book.setPrintLandscape(true);
		ImagePrinterJob printer = new ImagePrinterJob();
		book.filePrint(false, printer);
		assertEquals(4, printer.pages.size());
		assertEquals(PageFormat.LANDSCAPE, printer.format.getOrientation());
	}
}
