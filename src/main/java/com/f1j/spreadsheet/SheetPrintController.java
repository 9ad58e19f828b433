package com.f1j.spreadsheet;

import com.f1j.mvc.PageBlock;
import com.f1j.mvc.PrintController;
import com.f1j.mvc.PrintSetup;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;

import java.util.ArrayList;

/**
 * Prints the cells a sheet uses, page by page: each page takes the rows that fit between the top
 * and bottom margins, with all used columns, painted as View.draw paints a range.
 */
public class SheetPrintController extends PrintController
{
	private final View view;
	/** the first row of each page */
	private int[] pageRows;

	public SheetPrintController(View view, PrintSetup setup, boolean preview, Object printerJob)
	{
		super(view.getAdapter(), view, setup, preview, printerJob);
		this.view = view;
		// the run prints with the sheet's page setup (see PrintSetup for the slots)
		SheetImpl sheet = view.getCurrentSheet();
		SheetPrintSettings settings = sheet.getPrintSettings();
		setup.setVerticalMargins(sheet.getPageSetup().paperWidth, sheet.getPageSetup().paperHeight);
		setup.setPaperHeight(settings.leftMargin);
		setup.setMarginLeft(settings.rightMargin);
		setup.setMarginRight(settings.topMargin);
		setup.setPaperWidth(settings.bottomMargin);
		setup.setGridlines(sheet.getPageSetup().landscape);
		setup.setRowCount(settings.copies);
		setup.gridlines = sheet.getPrintOptions().gridLines;
	}

	/** The paper in points, turned for a landscape page. */
	public Rect getPageSize()
	{
		Rect r = new Rect();
		boolean landscape = getGridlineFlag() == 1;
		r.set(0, 0, (int) (landscape ? getMarginTop() : getMarginBottom()), (int) (landscape ? getMarginBottom() : getMarginTop()));
		return r;
	}

	/** The part of the paper inside the margins, in points. */
	public Rect getPageBounds()
	{
		Rect r = getPageSize();
		r.set((int) getPaperHeight(), (int) getMarginRight(), (int) (r.right - getMarginLeft()), (int) (r.bottom - getPaperWidth()));
		return r;
	}

	public int getPageCount(Painter g)
	{
		return layoutPages().length;
	}

	/** Splits the used rows into pages by the height between the margins. */
	int[] layoutPages()
	{
		if (pageRows != null)
			return pageRows;
		SheetImpl sheet = view.getCurrentSheet();
		Rect bounds = getPageBounds();
		long pageTwips = Math.max(1, (bounds.bottom - bounds.top) * 20L);
		int lastRow = Math.max(0, sheet.getLastRow());
		ArrayList starts = new ArrayList();
		int row = 0;
		while (row <= lastRow)
		{
			starts.add(Integer.valueOf(row));
			long used = 0;
			do
				used += sheet.getRowInfo(row++).getSize();
			while (row <= lastRow && used + sheet.getRowInfo(row).getSize() <= pageTwips);
		}
		pageRows = new int[starts.size()];
		for (int i = 0; i < pageRows.length; i++)
			pageRows[i] = ((Integer) starts.get(i)).intValue();
		return pageRows;
	}

	/** The block of pages of a sheet view. */
	static class SheetPageBlock extends PageBlock
	{
		private final SheetPrintController controller;
		private final PrintSetup setup;

		SheetPageBlock(SheetPrintController controller, PrintSetup setup)
		{
			this.controller = controller;
			this.setup = setup;
		}

		/** Paints page (0 first) into the part of painter inside the margins. */
		public void paintPage(Painter painter, int page)
		{
			int[] rows = controller.layoutPages();
			if (page < 0 || page >= rows.length)
				return;
			View view = controller.view;
			SheetImpl sheet = view.getCurrentSheet();
			int firstRow = rows[page];
			int lastRow = page + 1 < rows.length ? rows[page + 1] - 1 : Math.max(firstRow, sheet.getLastRow());
			int lastCol = Math.max(0, sheet.getLastCol());
			Rect bounds = controller.getPageBounds();
			int dpiX = painter.getDpiX();
			int dpiY = painter.getDpiY();
			view.draw(painter, firstRow, 0, bounds.left * dpiX / 72, bounds.top * dpiY / 72, bounds.right * dpiX / 72,
					bounds.bottom * dpiY / 72, null, null, firstRow, 0, lastRow, lastCol, true, true, setup.gridlines, false,
					false, false, false);
		}
	}
}
