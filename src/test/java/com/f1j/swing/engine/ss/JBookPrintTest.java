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

import com.f1j.mvc.PrintSetup;
import com.f1j.spreadsheet.SheetPrintController;
import com.f1j.spreadsheet.View;
import com.f1j.swing.common.PreviewController;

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
		return hasInk(page, 0, 0, page.getWidth(), page.getHeight());
	}

	private static boolean hasInk(BufferedImage page, int x0, int y0, int x1, int y1)
	{
		for (int y = y0; y < y1; y++)
			for (int x = x0; x < x1; x++)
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

	/** A page range prints each of its pages, in the order given: a range given backwards prints backwards. */
	@Test
	public void pageRangePrintsEachPageOfTheRange() throws Exception
	{
		JBook book = new JBook();
		for (int row = 0; row < 120; row++)
			book.setNumber(row, 0, row);
		ImagePrinterJob all = new ImagePrinterJob();
		book.filePrint(false, all);
		// the range runs from the page set with setLastPage to the one set with setFirstPage
		int[][] ranges = { { 1, 2 }, { 2, 1 } };
		for (int[] range : ranges)
		{
			ImagePrinterJob printer = new ImagePrinterJob();
			SheetPrintController pages = new SheetPrintController(book.getSSView(), new PrintSetup(), false, printer);
			pages.setLastPage(range[0]);
			pages.setFirstPage(range[1]);
			pages.print(false, false);
			assertEquals(2, printer.pages.size());
			assertEquals(0, differ(all.pages.get(range[0]), printer.pages.get(0)));
			assertEquals(0, differ(all.pages.get(range[1]), printer.pages.get(1)));
		}
	}

	private static int differ(BufferedImage a, BufferedImage b)
	{
		int n = 0;
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				if (a.getRGB(x, y) != b.getRGB(x, y))
					n++;
		return n;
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

	/** The preview paints each page as it prints (and has no printer to print on). */
	@Test
	public void previewShowsThePagesAsTheyPrint() throws Exception
	{
		JBook book = new JBook();
		for (int row = 0; row < 120; row++)
			book.setNumber(row, 0, row);
		ImagePrinterJob printer = new ImagePrinterJob();
		book.filePrint(false, printer);
		View view = book.getSSView();
		PreviewController preview = (PreviewController) view.getAdapter().createPreviewJob(new SheetPrintController(view, new PrintSetup(), true, null));
		BufferedImage shown = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = shown.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 612, 792);
		preview.paintPage(g, 1);
		for (int y = 0; y < 792; y++)
			for (int x = 0; x < 612; x++)
				assertEquals(printer.pages.get(1).getRGB(x, y), shown.getRGB(x, y));
	}

	/** An object printed alone prints all four edges of its border. */
	@Test
	public void printObjectPrintsAllFourEdges() throws Exception
	{
		JBook book = new JBook();
		com.f1j.spreadsheet.GRObject rect = book.addObject(com.f1j.spreadsheet.GRObject.eRectangle, 1, 1, 4, 3);
		ImagePrinterJob printer = new ImagePrinterJob();
		book.printObject(rect, false, printer);
		BufferedImage page = printer.pages.get(0);
		int top = 0, left = 0;
		while (!hasInk(page, 0, top, page.getWidth(), top + 1))
			top++;
		while (!hasInk(page, left, 0, left + 1, page.getHeight()))
			left++;
		// the first row and column with ink are the top and left edges, not the ends of the others
		assertTrue(hasInk(page, left + 20, top, left + 30, top + 1) && hasInk(page, left, top + 20, left + 1, top + 30));
	}

	/** The print area alone prints; title rows head every page; fit to one page takes one page. */
	@Test
	public void pageSetupShapesThePages() throws Exception
	{
		JBook book = new JBook();
		for (int row = 0; row < 120; row++)
			for (int col = 0; col < 6; col++)
				book.setNumber(row, col, row);
		book.setPrintTitles("$1:$2");
		ImagePrinterJob printer = new ImagePrinterJob();
		book.filePrint(false, printer);
		BufferedImage first = printer.pages.get(0), last = printer.pages.get(2);
		assertEquals(3, printer.pages.size());
		for (int y = 72; y < 98; y++)
			for (int x = 0; x < 612; x++)
				assertEquals(first.getRGB(x, y), last.getRGB(x, y));

		book.setPrintArea("B2:D5");
		printer = new ImagePrinterJob();
		book.filePrint(false, printer);
		assertEquals(1, printer.pages.size());
		assertTrue(hasInk(printer.pages.get(0)));
		assertTrue(!hasInk(printer.pages.get(0), 0, 200, 612, 792) && !hasInk(printer.pages.get(0), 300, 0, 612, 792));

		book.setPrintArea("");
		book.setPrintScaleFitToPage(true);
		printer = new ImagePrinterJob();
		book.filePrint(false, printer);
		assertEquals(1, printer.pages.size());
	}

	/** Print gridlines print dark between the cells of the page. */
	@Test
	public void printGridLinesShow() throws Exception
	{
		JBook book = new JBook();
		book.setPrintArea("A1:D10");
		book.setPrintGridLines(true);
		ImagePrinterJob printer = new ImagePrinterJob();
		book.filePrint(false, printer);
		assertTrue(hasInk(printer.pages.get(0)));
	}
}
