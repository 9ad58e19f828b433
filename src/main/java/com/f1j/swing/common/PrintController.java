/*
 * Prints a component through java.awt.print. print2 sets the printer job's copies and page format
 * from the settings, optionally shows the print dialog, and then runs the job under the group
 * lock. The job calls back into this object as both Pageable and Printable. Each print call works
 * out the device resolution, measures the page range on the first call, maps the job's page index
 * onto a document page and paints that page through a SwingPainter. countPages measures the same
 * range against a one-pixel offscreen image.
 */
package com.f1j.swing.common;

import com.f1j.mvc.PrintJob;
import com.f1j.mvc.PrintSettings;
import com.quavivan.paint.Painter;
import com.quavivan.util.F1Exception;
import com.quavivan.util.F1PrintException;
import com.quavivan.util.Group;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterAbortException;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

/**
 * Prints a Component to a PrinterJob.
 */
public class PrintController extends PrintJob implements Printable, Pageable, Runnable
{
	/**
	 * The Component we are printing.
	 */
	private Component component;

	/**
	 * True if the pages are reversed.
	 */
	private boolean reversed = false;

	/**
	 * True if we have been cancelled.
	 */
	private boolean cancelled = false;

	/**
	 * Cleared when a later page first arrives with a different dpi, so the range is recomputed at
	 * most once after the first page.
	 */
	private boolean firstRender = true;

	/**
	 * Holds the horizontal dpi of the first printed page (lastHeight holds the vertical one); -1
	 * in both means no page has been printed since print2 reset them.
	 */
	private int lastWidth = -1;

	private int lastHeight = -1;

	/**
	 * The job that does the printing.
	 */
	private PrinterJob printerJob;

	/**
	 * The page format used for every page.
	 */
	private PageFormat pageFormat;

	//---

	public PrintController(PrintSettings options, Object component, com.f1j.mvc.Adapter adapter, Group context, Object pj)
	{
		super(options, adapter, context);
		this.component = (Component)component;
		this.printerJob = (PrinterJob)pj;
	}


	/**
	 * @param message display a Print Dialog.
	 */
	public void print2(boolean message, boolean node) throws F1PrintException, F1Exception
	{
		if (printerJob == null)
		{
			printerJob = PrinterJob.getPrinterJob();
		}
		if (printerJob == null)
		{
			onError(new F1PrintException());
		}
		applyCopies(printerJob);

		pageFormat = printerJob.defaultPage();
		if(pageFormat == null)
		{
			onError(new F1PrintException());
		}
		Paper paper = pageFormat.getPaper();
		// The margins are whatever the paper leaves outside its imageable area. Example: a
		// 612-point-wide sheet that is imageable from 72 over 468 points gets a right margin of
		// 612 - 468 - 72 = 72.
		initDefaults(
			paper.getWidth(),
			paper.getHeight(),
			paper.getImageableX(),
			paper.getImageableY(),
			paper.getWidth() - paper.getImageableWidth() - paper.getImageableX(),
			paper.getHeight() - paper.getImageableHeight() - paper.getImageableY(),
			-1, -1,
			1,
			pageFormat.getOrientation() == PageFormat.LANDSCAPE ? 1 : 0
		);
		applyPageFormat(pageFormat);

		// The job uses the Pageable set last, which answers with the same format and this
		// Printable for every page.
		printerJob.setPrintable(this, pageFormat);
		printerJob.setPageable(this);
		if(message && Adapter.getJDKAdapter().isPrintDialogSupported())
		{
			// While the modal dialog runs, the adapter is marked as having an active child and the
			// group's lock is fully unwound; both are restored in finally, even if the dialog
			// throws.
			final boolean activeState = ((Adapter)super.adapter).isChildActive();
			((Adapter)super.adapter).setChildActive(true);
			((Adapter)super.adapter).prepareForDialog();
			int lockCount = super.adapter.getGroup().unwindLock();
			boolean ok = false;
			try
			{
				ok = printerJob.printDialog();
			}
			finally
			{
				super.adapter.getGroup().rewindLock(lockCount);
				((Adapter)super.adapter).setChildActive(activeState);
				((Adapter)super.adapter).checkActive();
			}
			if (! ok)
			{
				return;
			}
			// After a confirmed dialog, preview is switched on in the settings and the row count
			// takes the copies chosen in the dialog.
			if (!super.settings.isPreview())
			{
				super.settings.setPreview(true);
			}
			super.copies = printerJob.getCopies();
			if (super.copies != super.settings.getRowCount())
			{
				super.settings.setRowCount(super.copies);
			}
		}
		// Resets the per-job state so that the first print callback measures the page range again.
		firstRender = true;
		lastWidth = -1;
		lastHeight = -1;

		super.group.getLock();
		run();
		super.group.releaseLock();
	}

	/**
	 * Any exception from the job becomes a new F1PrintException. onError also runs with null on
	 * success, so the settings are notified either way, and whatever it throws is dropped.
	 */
	public void run()
	{
		F1PrintException printError = null;
		try
		{
			printerJob.print();
		}
		catch(Exception ex)
		{
			printError = new F1PrintException();
		}
		try
		{
			onError(printError);
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * Drops the job and the painter so the next print2 starts fresh. A null error or a
	 * PrinterAbortException is reported without throwing; anything else is thrown as an
	 * F1PrintException, wrapped unless it already is one.
	 */
	protected void onError(Throwable t) throws F1PrintException
	{
		printerJob = null;
		super.paintSource = null;
		super.settings.onError(t);
		if (t != null && !(t instanceof PrinterAbortException))
		{
			throw (t instanceof F1PrintException) ? (F1PrintException)t : new F1PrintException(t);
		}
	}

	/**
	 * Creates the paintsource if needed and roughly counts the number of printed pages.
	 */
	protected int countPages()
	{
		super.group.getLock();
		try
		{
			if(super.paintSource == null)
			{
				super.paintSource = new SwingPainter();
			}

			applyPageFormat(pageFormat);
			Toolkit toolkit = component.getToolkit();
			// without a screen (a print server) pages are measured at 96 dpi
			int dpi = java.awt.GraphicsEnvironment.isHeadless() ? 96 : toolkit.getScreenResolution();
			// Example: at 96 dpi, a 468-point imageable width gives (int)(468 * 96 / 72 + 0.5) =
			// 624 pixels.
			int dpiWidth = (int)(pageFormat.getImageableWidth() * dpi / 72. + 0.5);
			int dpiHeight = (int)(pageFormat.getImageableHeight() * dpi / 72. + 0.5);

			// A one-pixel image supplies a Graphics, so the painter can lay out pages without a
			// printer.
			BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY);
			Graphics g = img.getGraphics();

			super.paintSource.attach(component, g, this.adapter, true, super.group);
			super.paintSource.setDpi(dpi, dpi);
			super.paintSource.setReadOnly(true);

			return computePageRange(super.paintSource);
		}
		finally
		{
			super.group.releaseLock();
		}
	}

	/**
	 * Does the start of each page.
	 */
	protected void beforePage(int pageIndex)
	{
	}

	/**
	 * Reads the total page count, a start (getLastPage) and an end (getFirstPage) from the
	 * settings. It clamps a negative start to 0 and an out-of-range end to the last page, swaps
	 * start and end when they descend and sets reversed, and leaves pageCount as the size of the
	 * range. Example: 10 pages, start 7, end 2 gives marginSetting 2, scale 7, reversed and
	 * pageCount 6. firstPage keeps the total.
	 */
	private int computePageRange(Painter painter)
	{
		super.group.getLock();
		try
		{
			super.pageCount  = super.firstPage = super.settings.getPageCount(painter);
			super.marginSetting = super.settings.getLastPage();
			if (super.marginSetting < 0)
			{
				super.marginSetting = 0;
			}
			scale = super.settings.getFirstPage();
			if (scale < 0 || scale >= super.pageCount)
			{
				scale = super.pageCount -1;
			}
			if (scale < super.marginSetting)
			{
				// keep the range ascending and serve the pages in reverse order
				int t = super.marginSetting;
				super.marginSetting = scale;
				scale = t;
				reversed = true;
			}
			super.pageCount = scale - super.marginSetting + 1;
			return super.pageCount;
		}
		finally
		{
			super.group.releaseLock();
		}
	}

	/**
	 * Builds a borderless paper from the settings: positive getMarginBottom and getMarginTop
	 * values become the width and height, otherwise the paper's own size is kept. A grid-line flag
	 * of 1 swaps the two and selects landscape. The imageable area covers the whole sheet, and
	 * validatePage is then called on the job.
	 */
	private void applyPageFormat(PageFormat pf)
	{
		Paper paper = pf.getPaper();
		double w = super.settings.getMarginBottom();
		if (w <= 0)
		{
			w = paper.getWidth();
		}
		double h = super.settings.getMarginTop();
		if (h <= 0)
		{
			h = paper.getHeight();
		}
		switch (super.settings.getGridlineFlag())
		{
			case 1:
				paper.setSize(h, w);
				paper.setImageableArea(0, 0, h, w);
				pf.setPaper(paper);
				pf.setOrientation(PageFormat.LANDSCAPE);
				break;
			default:
				paper.setSize(w, h);
				paper.setImageableArea(0, 0, w, h);
				pf.setPaper(paper);
				pf.setOrientation(PageFormat.PORTRAIT);
		}
		printerJob.validatePage(pf);
	}
	
	/**
	 * A positive row count sets the copies; otherwise the job's own count is kept, raised to 1 if
	 * it is below.
	 */
	private void applyCopies(PrinterJob printerJob)
	{
		int rowCount = super.settings.getRowCount();
		if (rowCount < 1)
		{
			if (printerJob.getCopies() < 1)
			{
				printerJob.setCopies(1);
			}
		}
		else
		{
			printerJob.setCopies(rowCount);
		}
	}

	public int getNumberOfPages()
	{
		// -1 is Pageable.UNKNOWN_NUMBER_OF_PAGES, so the job keeps calling print until it answers
		// NO_SUCH_PAGE.
		return -1;
	}

	public PageFormat getPageFormat(int pageIndex) throws IndexOutOfBoundsException
	{
		return pageFormat;
	}

	public Printable getPrintable(int pageIndex) throws IndexOutOfBoundsException
	{
		return this;
	}

	public int print(Graphics g, PageFormat pf, int pageIndex) throws PrinterException
	{
		super.group.getLock();
		Graphics2D g2D = (Graphics2D)g;
		AffineTransform saveTransform;
		AffineTransform oldTransform = g2D.getTransform();
		// 72 points per inch
		int dpiX = 72;
		int dpiY = 72;

		try
		{
			// Unscaled graphics are painted at 72 dpi, and before the first page is measured the
			// imageable area is filled white.
			if (oldTransform.getScaleX() == 1 && oldTransform.getScaleY() == 1) // unscaled graphics
			{
				if(lastWidth != -1 || lastHeight != -1)
				{
					saveTransform = null;
				}
				else
				{
					g2D.setColor(Color.white);
					g2D.fillRect((int)pf.getImageableX(), (int)pf.getImageableY(), (int)pf.getImageableWidth(), (int)pf.getImageableHeight());
					saveTransform = null;
				}
			}
			else // scaled graphics
			{
				// Scaled graphics have the scale removed and turned into dpi instead, so the
				// painter draws at device resolution. Example: a scale of 4.1667 gives
				// (int)(4.1667 * 72 + 0.5) = 300 dpi. The saved transform is put back after
				// painting.
				saveTransform = new AffineTransform(oldTransform); //save current transform
				// A landscape transform with zero scale terms is a pure quarter-turn rotation;
				// rotating it back moves the scale onto the diagonal, where getScaleX and
				// getScaleY read it.
				if (pf.getOrientation() == PageFormat.LANDSCAPE && oldTransform.getScaleX() == 0.0 &&
					oldTransform.getScaleY() == 0.0)
				{
					AffineTransform at = new AffineTransform(oldTransform);
					at.rotate(Math.PI / 2);
					oldTransform = at;
				}

				double scaleX = Math.abs(oldTransform.getScaleX());
				double scaleY = Math.abs(oldTransform.getScaleY());
				dpiX = (int)(scaleX * 72 + 0.5);
				dpiY = (int)(scaleY * 72 + 0.5);

				oldTransform.scale(1.0 / scaleX, 1.0 / scaleY); //Unscale the graphics
				if (pf.getOrientation() == PageFormat.LANDSCAPE)
				{
					oldTransform.rotate(-Math.PI / 2);
				}
				g2D.setTransform(oldTransform);
			}

			super.paintSource.attach(this.component, g, this.adapter, false, super.group);
			super.paintSource.setDpi(dpiX, dpiY);
			super.paintSource.setReadOnly(true);

			if (lastWidth == -1 && lastHeight == -1)
			{
				// first page: record the dpi and compute the print range
				lastWidth = dpiX;
				lastHeight = dpiY;
				computePageRange(super.paintSource);
			}
			else if (firstRender && (lastWidth != dpiX && lastHeight != dpiY))
			{
				// the dpi changed: recompute the print range once
				firstRender = false;
				computePageRange(super.paintSource);
			}
			// When the range is a subset of the document, the job's zero-based index is mapped
			// onto it: counting forward from marginSetting, or down from scale when reversed.
			// Example: for range 2 to 7 reversed, index 0 maps to page 7 and index 5 to page 2,
			// while index 6 gives 1 and ends the job.
			if (super.firstPage != super.pageCount)
			{
				if (reversed)
				{
					pageIndex = scale - pageIndex;
				}
				else
				{
					pageIndex += super.marginSetting;
				}
			}
			// The index is now a page of the document: it must lie within the range.
			if (pageIndex < super.marginSetting || pageIndex > scale)
			{
				return NO_SUCH_PAGE;
			}
		}
		finally
		{
			super.group.releaseLock();
		}
		// beforePage runs between the two locked sections, while the group is unlocked.
		beforePage(pageIndex);

		super.group.getLock();
		try
		{
			super.settings.paintTo(super.paintSource, pageIndex);
			if (saveTransform != null)
			{
				//Restore transformations
				g2D.setTransform(saveTransform);
			}
		}
		finally
		{
			super.group.releaseLock();
		}
		return PAGE_EXISTS;
	}
}
