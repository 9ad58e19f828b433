package com.f1j.spreadsheet;

import com.f1j.calc.FormulaToken;
import com.f1j.calc.RefToken;
import com.f1j.mvc.PageBlock;
import com.f1j.mvc.PrintController;
import com.f1j.mvc.PrintSetup;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;

import java.util.ArrayList;

/**
 * Prints a sheet page by page, with its page setup: the print area (else the cells the sheet
 * uses), the title rows and columns every page repeats, the scale or the number of pages to fit
 * to, page breaks, the print order, headings, centring, and the header and footer. Each page is
 * painted as View.draw paints a range. With an object, only the object prints.
 */
public class SheetPrintController extends PrintController
{
	private final View view;
	/** the object printed alone, or null */
	private final GRObject object;
	/** first row, first column, last row and last column of each page, in the order they print */
	private int[][] pages;
	/** the title rows and columns ({first, last}; first is -1 when there are none) */
	private final int[] titleRows = { -1, -1 }, titleCols = { -1, -1 };
	/** the percent the cells print at, and the resolution the pages were laid out for */
	private int scale = 100, layoutDpi;

	public SheetPrintController(View view, PrintSetup setup, boolean preview, Object printerJob)
	{
		// Without an object the whole sheet prints, page by page.
		this(view, setup, preview, printerJob, null);
	}

	public SheetPrintController(View view, PrintSetup setup, boolean preview, Object printerJob, GRObject object)
	{
		super(view.getAdapter(), view, setup, preview, printerJob);
		this.view = view;
		this.object = object;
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
		// A flag of 1 turns the page, so the two sizes swap between width and height.
		boolean landscape = getGridlineFlag() == 1;
		r.set(0, 0, (int) (landscape ? getMarginTop() : getMarginBottom()), (int) (landscape ? getMarginBottom() : getMarginTop()));
		return r;
	}

	/** The part of the paper inside the margins, in points. */
	public Rect getPageBounds()
	{
		Rect r = getPageSize();
		// Left and top are offsets from the paper's corner; right and bottom are the paper size
		// less the far margins.
		r.set((int) getPaperHeight(), (int) getMarginRight(), (int) (r.right - getMarginLeft()), (int) (r.bottom - getPaperWidth()));
		return r;
	}

	public int getPageCount(Painter g)
	{
		// An object prints alone on one page, so no cell layout is needed for the count.
		return object != null ? 1 : layoutPages(g).length;
	}

	/**
	 * Where draw places the rows and columns (from 0, with the headings the sheet prints): the left
	 * of each of cols[0]..cols[1] + 1 and the top of each of rows[0]..rows[1] + 1. Nothing is painted.
	 */
	int[][] positions(Painter painter, int[] rows, int[] cols)
	{
		SheetPrintFlags flags = view.getCurrentSheet().getPrintOptions();
		// A child painter clipped to nothing lets draw measure without painting. Its graphics is
		// disposed and the child released once the positions are read.
		Painter measure = painter.getChild();
		((java.awt.Graphics2D) measure.getGraphics()).clipRect(0, 0, 0, 0);
		// Each array has one slot more than the columns or rows, for the edge past the last one,
		// so at[n] - at[0] is the whole span. For example, columns 2..4 give four lefts: those of
		// 2, 3, 4 and 5.
		int[][] at = { new int[cols[1] - cols[0] + 2], new int[rows[1] - rows[0] + 2] };
		// lastRow + 1 and lastCol + 1 are passed so draw also records the edge past the last cell.
		view.draw(measure, rows[0], cols[0], 0, 0, 1, 1, at[0], at[1], rows[0], cols[0], rows[1] + 1, cols[1] + 1, true, true, false,
				flags.rowHeadings, flags.colHeadings, false, false);
		((java.awt.Graphics2D) measure.getGraphics()).dispose();
		measure.release();
		return at;
	}

	/** The first area of the sheet's built-in name type (6 print area, 7 print titles) goes to area. */
	private void readName(int type, int[] area)
	{
		SheetImpl sheet = view.getCurrentSheet();
		// The name is looked up for this sheet, as the built-in name of the type.
		CellData name = view.book.findDefinedName(CellData.getBuiltinName(type), sheet);
		// A missing name, or one whose definition is no formula, leaves area and the titles as
		// they are.
		if (name == null || !(name.getDefinition() instanceof FormulaToken))
			return;
		for (RefToken t = ((FormulaToken) name.getDefinition()).firstToken; t != null; t = t.next)
			if (t.isAreaReference() || t.isCellReference())
			{
				// A print area takes its first cell or area reference and stops there.
				if (type == 6)
				{
					area[0] = t.getFirstRow();
					area[1] = t.getFirstCol();
					// A reference that reaches the last row of the grid stops at the sheet's last
					// used row, but never above its own first row. For example, A:C on a sheet
					// used down to row 40 prints rows 0..40.
					area[2] = t.getLastRow() >= CellRange.MAX_ROW ? Math.max(area[0], sheet.getLastRow()) : t.getLastRow();
					area[3] = t.getLastCol() >= CellRange.MAX_COL ? Math.max(area[1], sheet.getLastCol()) : t.getLastCol();
					return;
				}
				// whole rows are title rows, whole columns title columns
				if (t.getLastCol() >= CellRange.MAX_COL)
				{
					// Title references are all read, so a later one of the same kind replaces an
					// earlier one.
					titleRows[0] = t.getFirstRow();
					titleRows[1] = t.getLastRow();
				}
				else if (t.getLastRow() >= CellRange.MAX_ROW)
				{
					titleCols[0] = t.getFirstCol();
					titleCols[1] = t.getLastCol();
				}
			}
	}

	/**
	 * Splits the rows (or columns) whose positions are at into pages of at most room pixels, less
	 * the titles on the pages after them, starting a page at each break (none when the sheet is
	 * fitted to pages). Gives the first of each page and the last + 1.
	 */
	private ArrayList split(int[] at, int first, int room, int[] titles, int titlesSize, SortedIntList breaks)
	{
		// The list gets one start per page and then the end (last + 1), so pages = size - 1.
		ArrayList starts = new ArrayList();
		for (int k = 0; k < at.length - 1;)
		{
			starts.add(Integer.valueOf(first + k));
			// Only a page starting below the titles loses their size, since the titles repeat
			// there; a page that holds them prints them once.
			int end = at[k] + room - (titles[0] >= 0 && first + k > titles[1] ? titlesSize : 0);
			// Every page takes at least one row, even one taller than room. Positions {30, 50, 70,
			// 90} with room 45 give pages starting at 0 and 2, then the end 3. A break at first +
			// k starts a new page there.
			while (++k < at.length - 1 && at[k + 1] <= end && (breaks == null || !breaks.contains(first + k)))
				;
		}
		// The end is one past the last row or column of the area.
		starts.add(Integer.valueOf(first + at.length - 1));
		return starts;
	}

	/**
	 * Lays out the pages of the print area as draw places the cells through the painter, at the
	 * scale, or at the largest scale that fits the sheet to the pages asked for.
	 */
	int[][] layoutPages(Painter painter)
	{
		int dpiX = painter.getDpiX(), dpiY = painter.getDpiY();
		// The pages are kept while the painter's horizontal resolution stays the same; another one
		// lays them out again.
		if (pages != null && layoutDpi == dpiX)
			return pages;
		layoutDpi = dpiX;
		SheetImpl sheet = view.getCurrentSheet();
		SheetPrintSettings settings = sheet.getPrintSettings();
		SheetPrintFlags flags = sheet.getPrintOptions();
		// Without a print area the used cells print. An empty sheet still prints cell 0, 0.
		int[] area = { 0, 0, Math.max(0, sheet.getLastRow()), Math.max(0, sheet.getLastCol()) };
		readName(6, area);
		// The titles go to titleRows and titleCols; area is not used for them.
		readName(7, null);
		Rect bounds = getPageBounds();
		// Bounds are in points, 72 to the inch. For example, 540 points at 300 dpi are 2250
		// pixels.
		int width = (bounds.right - bounds.left) * dpiX / 72, height = (bounds.bottom - bounds.top) * dpiY / 72;
		// Fit to page starts at 100 and only shrinks; a set scale is held to 10..400.
		scale = flags.fitToPage ? 100 : Math.max(10, Math.min(400, settings.scale));
		while (true)
		{
			// Measuring at scale percent of the resolution makes the cells take scale percent of
			// their pixels. At 50 a 300 dpi page measures at 150.
			painter.setDpi(dpiX * scale / 100, dpiY * scale / 100);
			int[][] at, rowTitles, colTitles;
			try
			{
				at = positions(painter, new int[] { area[0], area[2] }, new int[] { area[1], area[3] });
				// A range {0, -1} gives a one-slot array, so the title size comes out 0.
				rowTitles = positions(painter, titleRows[0] >= 0 ? titleRows : new int[] { 0, -1 }, new int[] { 0, 0 });
				colTitles = positions(painter, new int[] { 0, 0 }, titleCols[0] >= 0 ? titleCols : new int[] { 0, -1 });
			}
			finally
			{
				// The resolution goes back even when measuring throws.
				painter.setDpi(dpiX, dpiY);
			}
			// what each page gives to the headings (at[][0]) and the titles
			int titlesH = rowTitles[1][rowTitles[1].length - 1] - rowTitles[1][0];
			int titlesW = colTitles[0][colTitles[0].length - 1] - colTitles[0][0];
			// Each page loses the headings' height, since every page prints them.
			ArrayList rowStarts = split(at[1], area[0], height - at[1][0], titleRows, titlesH, flags.fitToPage ? null : settings.rowBreaks);
			ArrayList colStarts = split(at[0], area[1], width - at[0][0], titleCols, titlesW, flags.fitToPage ? null : settings.colBreaks);
			int down = rowStarts.size() - 1, across = colStarts.size() - 1;
			// A fit count of 0 puts no limit on that axis. The scale never drops below 10: at 10
			// the pages are laid out however many they are.
			if (flags.fitToPage && scale > 10
					&& (settings.fitHPages > 0 && across > settings.fitHPages || settings.fitVPages > 0 && down > settings.fitVPages))
			{
				// the scale that would fit the cells as measured at this one, and smaller each time
				int fit = scale - 1;
				// From total cells C, per-page headings and titles T, room W and F pages:
				// C*s/scale <= F*(W - T*s/scale), so s <= scale*W*F / (C + F*T). With scale 100, W
				// 2000, F 1, C 3000 and T 100, that gives 64. Fit is held to scale - 1, so every
				// pass shrinks and the loop ends by 10. The long arithmetic keeps the products
				// from overflowing.
				if (settings.fitHPages > 0)
					fit = (int) Math.min(fit, (long) scale * width * settings.fitHPages
							/ (at[0][at[0].length - 1] - at[0][0] + settings.fitHPages * (long) (at[0][0] + titlesW)));
				if (settings.fitVPages > 0)
					fit = (int) Math.min(fit, (long) scale * height * settings.fitVPages
							/ (at[1][at[1].length - 1] - at[1][0] + settings.fitVPages * (long) (at[1][0] + titlesH)));
				// The loop measures again at the new scale, since text and headings do not scale
				// in a straight line.
				scale = Math.max(10, fit);
				continue;
			}
			// One page for each pair of row band and column band.
			pages = new int[down * across][];
			for (int i = 0; i < pages.length; i++)
			{
				// down, then over; over, then down when the sheet prints left to right
				int r = settings.leftToRight ? i / across : i % down;
				int c = settings.leftToRight ? i % across : i / down;
				// Each page holds its first row and column, through the next start less one.
				pages[i] = new int[] { ((Integer) rowStarts.get(r)).intValue(), ((Integer) colStarts.get(c)).intValue(),
						((Integer) rowStarts.get(r + 1)).intValue() - 1, ((Integer) colStarts.get(c + 1)).intValue() - 1 };
			}
			return pages;
		}
	}

	/** The text of a header or footer for the page of count: its left, centre and right parts, codes filled in. */
	String[] headerParts(String text, int page, int count)
	{
		StringBuffer[] parts = { new StringBuffer(), new StringBuffer(), new StringBuffer() };
		// Text before any &L, &C or &R goes to the centre part.
		int part = 1;
		SheetPrintSettings settings = view.getCurrentSheet().getPrintSettings();
		for (int i = 0; text != null && i < text.length(); i++)
		{
			char c = text.charAt(i);
			// A & at the very end prints as itself.
			if (c != '&' || i + 1 == text.length())
			{
				parts[part].append(c);
				continue;
			}
			// Codes ignore case. &P is the 0-based page plus 1, or plus startPage when numbering
			// is not automatic (startPage 5, page 0 prints 5). &N is the number of the last page
			// (3 pages from 5 prints 7). &D and &T print the current date and time, short style,
			// default locale. A quoted font name is skipped to its closing quote, or to the end
			// when there is none. The digits of a size code are skipped as one run.
			c = Character.toUpperCase(text.charAt(++i));
			if (c == 'L' || c == 'C' || c == 'R')
				part = "LCR".indexOf(c);
			else if (c == 'P')
				parts[part].append(page + (settings.autoPageNumbering ? 1 : settings.startPage));
			else if (c == 'N')
				parts[part].append(count + (settings.autoPageNumbering ? 0 : settings.startPage - 1));
			else if (c == 'A')
				parts[part].append(view.getCurrentSheet().getName());
			else if (c == 'D' || c == 'T')
				parts[part].append((c == 'D' ? java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT)
						: java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT)).format(new java.util.Date()));
			else if (c == '&')
				parts[part].append(c);
			else if (c == '"')
				i = text.indexOf('"', i + 1) < 0 ? text.length() : text.indexOf('"', i + 1);
			else
				// the codes of fonts and styles do not print
				while (Character.isDigit(c) && i + 1 < text.length() && Character.isDigit(text.charAt(i + 1)))
					i++;
		}
		return new String[] { parts[0].toString(), parts[1].toString(), parts[2].toString() };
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
			// The layout for this painter comes first: it sets the scale the cells paint at.
			int[][] pages = controller.layoutPages(painter);
			// Pages outside the count paint nothing.
			if (page < 0 || page >= controller.getPageCount(painter))
				return;
			View view = controller.view;
			SheetImpl sheet = view.getCurrentSheet();
			SheetPrintFlags flags = sheet.getPrintOptions();
			SheetPrintSettings settings = sheet.getPrintSettings();
			Rect bounds = controller.getPageBounds();
			// The painter's own resolution is kept to restore, and the margins and header use it
			// unscaled.
			int dpiX = painter.getDpiX(), dpiY = painter.getDpiY();
			// the cells paint at the scale
			painter.setDpi(dpiX * controller.scale / 100, dpiY * controller.scale / 100);
			try
			{
				// Margins turn to pixels at the unscaled resolution, so they do not scale with the
				// cells.
				int left = bounds.left * dpiX / 72, top = bounds.top * dpiY / 72;
				if (controller.object != null)
				{
					// The object is placed from its first anchor cell, at the corner inside the
					// margins.
					DrawingAnchor2 anchor = (DrawingAnchor2) controller.object.getShape().anchor;
					view.drawObject(painter, controller.object.getShape(), anchor.getRow1(), anchor.getCol1(), left, top,
							bounds.right * dpiX / 72, bounds.bottom * dpiY / 72);
					return;
				}
				int[] p = pages[page];
				// the bands of the page: the title rows (on pages below them), then its rows; the same across
				int[][] rowBands = { controller.titleRows[0] >= 0 && p[0] > controller.titleRows[1] ? controller.titleRows : null, { p[0], p[2] } };
				int[][] colBands = { controller.titleCols[0] >= 0 && p[1] > controller.titleCols[1] ? controller.titleCols : null, { p[1], p[3] } };
				// the first band there is takes the headings; each band as large as draw places its cells
				int[] widths = new int[2], heights = new int[2];
				for (int i = 0; i < 2; i++)
				{
					// Bands are measured over the page's own rows (columns). The first band
					// present holds the headings, so it counts from 0; a later band drops its
					// at[0], the headings. For example, headings of 40 and title columns to 240
					// give widths[0] = 240, and page columns at 40..640 give widths[1] = 600.
					int[] at = colBands[i] == null ? null : controller.positions(painter, rowBands[1], colBands[i])[0];
					if (at != null)
						widths[i] = at[at.length - 1] - (i == 0 || colBands[0] == null ? 0 : at[0]);
					at = rowBands[i] == null ? null : controller.positions(painter, rowBands[i], colBands[1])[1];
					if (at != null)
						heights[i] = at[at.length - 1] - (i == 0 || rowBands[0] == null ? 0 : at[0]);
				}
				// Centring splits the spare room inside the margins equally on both sides.
				if (flags.hCenter)
					left += ((bounds.right - bounds.left) * dpiX / 72 - widths[0] - widths[1]) / 2;
				if (flags.vCenter)
					top += ((bounds.bottom - bounds.top) * dpiY / 72 - heights[0] - heights[1]) / 2;
				// An absent title band has size 0, so it moves nothing. Headings print only with
				// the first band present on each axis.
				for (int i = 0, y = top; i < 2; y += heights[i++])
					for (int j = 0, x = left; j < 2; x += widths[j++])
						if (rowBands[i] != null && colBands[j] != null)
							view.draw(painter, rowBands[i][0], colBands[j][0], x, y, x + widths[j], y + heights[i], null, null, rowBands[i][0],
									colBands[j][0], rowBands[i][1], colBands[j][1], true, true, setup.gridlines,
									flags.rowHeadings && (j == 0 || colBands[0] == null), flags.colHeadings && (i == 0 || rowBands[0] == null),
									flags.noColor, false);
			}
			finally
			{
				// The header and footer paint at the painter's own resolution, not at the scale.
				painter.setDpi(dpiX, dpiY);
			}
			// the header and the footer, at their margins from the paper's top and bottom
			painter.setAttributesSized(view.book.getDefaultFont(), 100, dpiY);
			Rect paper = controller.getPageSize();
			for (int k = 0; k < 2; k++)
			{
				String[] parts = controller.headerParts(k == 0 ? settings.header : settings.footer, page, pages.length);
				// The margins are inches, times dpi. A 0.5 inch header at 300 dpi starts 150
				// pixels from the paper's top. The footer is lifted by the ascent above its margin
				// from the bottom.
				int y = k == 0 ? (int) (settings.headerMargin * dpiY) : (int) (paper.bottom * dpiY / 72 - settings.footerMargin * dpiY) - painter.getAscent();
				for (int j = 0; j < 3; j++)
				{
					char[] text = parts[j].toCharArray();
					int width = painter.measureChars(text, 0, text.length);
					// The left part starts at the left margin, and the right one ends at the right
					// margin. The centre one is centred on the whole paper.
					int x = j == 0 ? bounds.left * dpiX / 72 : j == 1 ? (paper.right * dpiX / 72 - width) / 2 : bounds.right * dpiX / 72 - width;
					painter.drawChars(text, 0, text.length, x, y + painter.getDescent());
				}
			}
		}
	}
}
