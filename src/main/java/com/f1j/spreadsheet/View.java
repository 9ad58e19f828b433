/*
 * Presents one sheet of a book through up to four panes, each laid out and painted by a
 * CellGeometry kept in a four-slot array indexed by pane bits (bit 1 lower, bit 2 right).
 * SheetOptions are made lazily for each sheet and kept in a map; they hold the scroll positions,
 * the split, the frozen rows and one selection per pane, and every geometry reads them before it
 * lays out. Selection calls edit the active pane's RangeSelection2, scroll with moveCursor and
 * fire kind 256 to the listeners. Most changes end in invalidateView, which drops every pane's
 * layout and asks the panel to repaint. The drawing, report and pivot layers are made on first use
 * and kept.
 */
package com.f1j.spreadsheet;

import com.f1j.mvc.Adapter;
import com.f1j.mvc.GridView;
import com.f1j.mvc.MouseTool;
import com.f1j.ss.report.ReportModel;
import com.f1j.ss.report.ReportRange;
import com.f1j.ui.ScrollModel;
import com.quavivan.drawing.SheetDrawing;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.LineBreaker;
import com.quavivan.paint.Offset;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Rect;
import com.quavivan.paint.TextMeasurer;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.TextBuffer;

import java.awt.Component;
import java.awt.Container;

import java.util.HashMap;
import java.util.Vector;

/**
 * A window on a book: it shows one sheet at a time in up to four panes (split or frozen), keeps
 * the view options and the selection of each sheet, scrolls, and paints each pane through its
 * CellGeometry. The book tells it about changes through the SheetWindow calls.
 */
public class View extends GridView implements SheetWindow
{
	/** While set, clicks select exactly what they hit: the selection cannot be extended. */
	static boolean selectionLocked;

	public BookImpl book;
	SheetImpl sheet;
	SheetController controller;
	/**
	 * Keyed by the sheet object. reset clears the map, so each sheet's options and selections are
	 * made again on its next getSheetOptions call.
	 */
	private final HashMap sheetOptions = new HashMap();
	/**
	 * One slot per pane, indexed by pane number. A slot stays null until getGeometry first asks
	 * for that pane; paneAt and nearestPane skip null slots, and moveCursor treats a null slot as
	 * not laid out.
	 */
	private final CellGeometry[] geometries = new CellGeometry[4];
	/**
	 * Holds any kind of object, but only the BookEventAdapter entries hear view changes, events,
	 * validation failures and hyperlinks. attach moves those entries to the new book.
	 */
	private final Vector listeners = new Vector();
	/** The model of the component showing this view; it follows the view to another book. */
	BookModelImpl bookModel;
	public boolean updating;
	public boolean interactive = true;
	public boolean passiveMode;
	/**
	 * Counts nested beginUpdate calls, so only the outermost endUpdate clears updating and
	 * repaints.
	 */
	private int updateDepth;
	private boolean editing;
	private String status;
	/** the last row (slot 0: lower panes, 1: upper panes) the vertical scroll bar reaches */
	public int[] scrollExtents;
	/** the header strips must be painted again */
	public boolean headersChanged;
	/** the container the cell editor's components are placed in (set by the component) */
	public EditorHost editorHost;
	/** the scroll bars of the window (set by the component) */
	private ScrollModel horizontalScroll;
	private ScrollModel verticalScroll;
	private EditorControl activeEditor;
	private LineBreaker lineBreaker;
	private ReportModel reportLayer;
	private com.f1j.ss.pivot.PivotTable pivotLayer;
	private SheetDrawing viewDrawings;
	private SheetDrawingModel drawingModel;
	private DrawingController drawingController;
	private ControlFactory controlFactory;

	/** Makes the text boxes the cell and formula editors type into; the component supplies it. */
	public interface ControlFactory
	{
		com.f1j.ui.MultiFontTextArea createMultiFontTextArea(com.f1j.mvc.TextAreaOwner owner, int borderStyle, boolean inCell);
	}
	/** a drag of the selection (move or fill) is going on */
	private static boolean dragging;

	/** Where the component puts the editing controls of a cell. */
	public static class EditorHost
	{
		public final Container container;

		public EditorHost(Container container)
		{
			this.container = container;
		}
	}

	public View(Book book, Adapter adapter)
	{
		super(book, adapter);
		this.book = (BookImpl) book;
		this.book.addBookListener(this);
		BookViewInfo info = this.book.viewInfo;
		// Without view info the first sheet is shown. The index is clamped to the last sheet, so
		// an active index past the end still picks a sheet.
		int active = info == null ? 0 : info.activeSheet;
		// a book still to be read (a JBook being deserialized) has no sheet yet; reset() shows one
		if (this.book.getSheetCount() > 0)
			this.sheet = this.book.getSheet(Math.min(active, this.book.getSheetCount() - 1));
	}

	public static boolean isSelectionLocked()
	{
		return selectionLocked;
	}

	public Book getBook()
	{
		return book;
	}

	/** The sheet the view shows. */
	public SheetImpl getCurrentSheet()
	{
		return sheet;
	}

	/** Shows another sheet of the book; it becomes the book's active sheet. */
	public void setSheet(Sheet newSheet)
	{
		// Showing the same sheet again does nothing: the drawing model is not swapped, nothing
		// repaints and the book's selected sheets stay as they are.
		if (newSheet == sheet)
			return;
		sheet = (SheetImpl) newSheet;
		// The new sheet receives this view's drawing model before the repaint below, since
		// painting asks the drawing layer for the sheet's shapes.
		showDrawing();
		BookViewInfo info = book.viewInfo;
		if (info != null)
		{
			info.activeSheet = sheet.getSheetNumber();
			// a sheet outside the selected group becomes the only selected one (edits go to all selected)
			if (!info.isSheetSelected(info.activeSheet))
				java.util.Arrays.fill(info.sheets, false);
			info.setSheetSelected(info.activeSheet, true);
		}
		invalidateView();
		// true also resets the horizontal bar, which takes the new sheet's last used column into
		// account.
		updateScrollRanges(true);
	}

	public BookViewInfo getBookViewInfo()
	{
		return book.viewInfo;
	}

	public void setController(SheetController controller)
	{
		this.controller = controller;
		showDrawing();
	}

	public void addListener(Object listener)
	{
		if (!listeners.contains(listener))
			listeners.addElement(listener);
	}

	public void removeListener(Object listener)
	{
		listeners.removeElement(listener);
	}

	/** The view options of the sheet shown, made on first use with an empty selection per pane. */
	public SheetOptions getSheetOptions()
	{
		return getSheetOptions(sheet);
	}

	/** The view options of a sheet of the book (the files' frozen panes), made as for the sheet shown. */
	public SheetOptions getSheetOptions(SheetImpl sheet)
	{
		// Each new pane selection covers only cell 0,0 on this sheet, so getActiveRow and
		// getActiveCol always find an anchor to read.
		SheetOptions options = (SheetOptions) sheetOptions.get(sheet);
		if (options == null)
		{
			options = new SheetOptions(this);
			options.sheet = sheet;
			for (int i = 0; i < options.selections.length; i++)
			{
				RangeSelection2 selection = new RangeSelection2(options);
				selection.includeSheet(sheet);
				selection.appendArea(0, 0, 0, 0);
				options.selections[i] = selection;
			}
			sheetOptions.put(sheet, options);
		}
		return options;
	}

	/** The selection of the active pane. */
	public RangeSelection2 getSelection()
	{
		return getSheetOptions().getRangeSelection();
	}

	public int getActivePane()
	{
		return getSheetOptions().activePane;
	}

	public void setActivePane(int pane)
	{
		setActivePane(pane, false);
	}

	/**
	 * Makes pane active, with the selection of the pane active so far; with show, the view paints
	 * again to show the change.
	 */
	public void setActivePane(int pane, boolean show)
	{
		SheetOptions options = getSheetOptions();
		// pane & 3 keeps the index within the four slots. The pane being entered copies the
		// current selection, so the cursor carries over: going from pane 0 to pane 1 leaves pane 1
		// with pane 0's areas and anchor. Choosing the pane that is already active copies nothing.
		if ((pane & 3) != options.activePane)
			options.selections[pane & 3].copyState(options.getRangeSelection(), book.getCopyInfo());
		options.activePane = pane & 3;
		if (show)
			invalidateView();
	}

	public int getActiveRow()
	{
		return getSelection().getAnchorRow();
	}

	public int getActiveCol()
	{
		return getSelection().getAnchorColumn();
	}

	/** The geometry of a pane, laid out for the needs given by flags. */
	public CellGeometry getGeometry(int pane, int flags)
	{
		CellGeometry geometry = geometries[pane];
		if (geometry == null)
			geometry = geometries[pane] = new CellGeometry(pane);
		SheetOptions options = getSheetOptions();
		// The geometry is set up again when the view shows another sheet or when the options
		// object changed, for example after reset made new options.
		if (geometry.sheet != sheet || geometry.options != options)
			geometry.init(sheet, book.viewInfo, options, this, getAdapter(), false, false);
		// the options hold where the pane is scrolled to (keys, scroll bars, setTopRow)
		if (geometry.colLayout.topRow != options.getTopRow(pane))
			geometry.colLayout.setTopIndex(options.getTopRow(pane));
		if (geometry.rowLayout.topRow != options.getLeftCol(pane))
			geometry.rowLayout.setTopIndex(options.getLeftCol(pane));
		// and which rows and columns stay frozen above and left of the scrolling ones
		if (geometry.colLayout.firstRow != options.getFixedRow() || geometry.colLayout.rowCount != options.getFrozenRows(pane))
			geometry.colLayout.setRange(options.getFixedRow(), options.getFrozenRows(pane));
		if (geometry.rowLayout.firstRow != options.getFixedCol() || geometry.rowLayout.rowCount != options.getFrozenCols(pane))
			geometry.rowLayout.setRange(options.getFixedCol(), options.getFrozenCols(pane));
		// The bounds are set on every call, so a resize or a moved split reaches the layout before
		// validate runs.
		geometry.setViewRect(getPaneBounds(pane));
		// The layout measures with the metrics of a painter; a geometry that has none yet takes
		// them from the window's painter.
		if (geometry.painter == null && geometry.marginX == 0)
		{
			Painter painter = acquirePainter();
			if (painter != null)
			{
				geometry.attachPainter(painter);
				try
				{
					geometry.validate(flags);
				}
				finally
				{
					geometry.detachPainter();
					releasePainter(painter);
				}
				// Returns here so the geometry is not validated a second time below, now that its
				// painter is detached.
				return geometry;
			}
		}
		// A nonzero marginX marks a geometry that was measured before. A geometry with neither a
		// painter nor earlier metrics is returned without validating.
		if (geometry.marginX != 0)
			geometry.validate(flags);
		return geometry;
	}

	/** The thickness of the split bars, as of the lines a drag of them shows. */
	static final int SPLIT_BAR = 7;

	/**
	 * The part of the view a pane takes: all of it when the window is not split, else the upper
	 * (lower) panes above (below) the split and the left (right) ones left (right) of it. The
	 * split lies at scrollX, scrollY pixels, or in the middle when they are not set.
	 */
	HitRect getPaneBounds(int pane)
	{
		SheetOptions options = getSheetOptions();
		int width = getWidth();
		int height = getHeight();
		HitRect r = new HitRect();
		// the view's own bounds place it in the window (below the edit bar)
		HitRect origin = new HitRect();
		getBounds(origin);
		if (!options.splitPanes)
		{
			r.set(origin.x, origin.y, width, height);
			return r;
		}
		// With no split column the left panes take the full width. A split column with no stored
		// pixel puts the bar in the middle. For example, width 800, split column 3 and scrollX 0
		// give splitX 400, so the right panes start at 407 and are 393 wide.
		int splitX = options.getSplitCol() > 0 ? (options.scrollX > 0 ? options.scrollX : width / 2) : width;
		int splitY = options.getSplitRow() > 0 ? (options.scrollY > 0 ? options.scrollY : height / 2) : height;
		// the lower and right panes start below and right of the split bars
		int x = (pane & 2) == 0 ? 0 : Math.min(width, splitX + SPLIT_BAR);
		int y = (pane & 1) == 0 ? 0 : Math.min(height, splitY + SPLIT_BAR);
		// Bit 2 picks the right column of panes and bit 1 the lower row. Every coordinate is
		// offset by the view's own origin.
		r.set(origin.x + x, origin.y + y, ((pane & 2) == 0 ? splitX : width) - x, ((pane & 1) == 0 ? splitY : height) - y);
		return r;
	}

	/**
	 * Builds (or rebuilds into old) the paint data of the rows and columns a pane shows. The
	 * geometry passes the row indexes of its vertical layout first.
	 */
	public PaintGrid buildPaintGrid(PaintGrid old, int[] rows, int[] cols, boolean grid, boolean headers, boolean showFormulas)
	{
		// When an old grid is given it is rebuilt in place and returned, so the caller's reference
		// stays the live one.
		PaintGrid paintGrid = old != null ? old : new PaintGrid();
		paintGrid.build(this, cols, rows, showFormulas);
		return paintGrid;
	}

	/**
	 * Drops the layout of every pane; the next paint lays them out again. A geometry that drops
	 * its own layout calls back here only to repaint.
	 */
	public void invalidateView()
	{
		// The flag guards against re-entry. If a geometry's invalidateLayout calls back here, the
		// nested call skips the loop and only schedules the repaint.
		if (!invalidating)
		{
			invalidating = true;
			try
			{
				for (int i = 0; i < geometries.length; i++)
					if (geometries[i] != null)
						geometries[i].invalidateLayout();
			}
			finally
			{
				invalidating = false;
			}
		}
		super.refresh();
		// the component showing the view is asked to paint again
		Component panel = getPanelComponent();
		if (panel != null)
			panel.repaint();
	}

	private boolean invalidating;

	public void beginUpdate()
	{
		updateDepth++;
		updating = true;
	}

	public void endUpdate()
	{
		// Extra endUpdate calls clamp the depth at zero instead of letting it go negative, so a
		// later beginUpdate starts counting afresh.
		if (--updateDepth <= 0)
		{
			updateDepth = 0;
			updating = false;
			invalidateView();
		}
	}

	/** Paints the panes the split or freeze shows, each within its part of the view. */
	public void paint(Painter painter, int x, int y, int width, int height)
	{
		SheetOptions options = getSheetOptions();
		boolean split = options.splitPanes;
		// An unsplit window paints only pane 0, which then spans the whole view (see
		// getPaneBounds).
		int panes = split ? 4 : 1;
		for (int pane = 0; pane < panes; pane++)
		{
			if (split && !isPaneVisible(pane))
				continue;
			CellGeometry geometry = getGeometry(pane, 63);
			geometry.attachPainter(painter);
			// each pane paints within its part of the view, and its selection frame's invert
			// mode ends with it
			painter.save();
			painter.drawBoundsOutline(getPaneBounds(pane));
			try
			{
				geometry.paint(x, y, width, height);
				// The shapes of the sheet are painted over the cells of the pane, on a child of the
				// painter (a copy of its graphics) out of the invert mode the selection frame leaves.
				if (painter.getGraphics() instanceof java.awt.Graphics2D && sheet.hasDrawing())
				{
					Painter device = painter.getChild();
					((java.awt.Graphics2D) device.getGraphics()).setPaintMode();
					getDrawingLayer().paint(pane, new com.quavivan.drawing.DefaultCanvas(getGroup(), device));
					((java.awt.Graphics2D) device.getGraphics()).dispose();
					// The child's graphics is disposed and the child released before the next
					// pane, so the paint-mode change stays on the child.
					device.release();
				}
			}
			finally
			{
				// restore and detachPainter run even when a pane throws. The next pane then starts
				// from the saved painter state, and no geometry keeps a painter it does not own.
				painter.restore();
				geometry.detachPainter();
			}
		}
		// the split bars between the panes, where DragSelectTool drags them
		HitRect upperLeft = getPaneBounds(0), origin = new HitRect();
		getBounds(origin);
		// position, rowHeader and columnHeader are inherited fields. Because they are set on every
		// paint, applyDrag compares the drop point with the bars as last drawn.
		position.set(upperLeft.getRight(), upperLeft.getBottom());
		// Without a split column the vertical bar has zero width, so nothing is filled for it.
		// With a split, the bar is SPLIT_BAR pixels wide and starts at the right edge of the upper
		// left pane.
		rowHeader.set(position.horizontal, origin.y, position.horizontal + (split && options.getSplitCol() > 0 ? SPLIT_BAR : 0), origin.getBottom());
		columnHeader.set(origin.x, position.vertical, origin.getRight(), position.vertical + (split && options.getSplitRow() > 0 ? SPLIT_BAR : 0));
		painter.fillRect(rowHeader.left, rowHeader.top, rowHeader.getWidth(), rowHeader.getHeight(), 72);
		painter.fillRect(columnHeader.left, columnHeader.top, columnHeader.getWidth(), columnHeader.getHeight(), 72);
		// in report design mode the band tabs of the report range that holds the active cell
		ReportModel report = getReport();
		if (report != null)
		{
			// The report range is chosen again on every paint, so moving the active cell out of a
			// range clears it to null.
			com.f1j.data.DataRange range = sheet.getDataRangeCollection().find(getActiveRow(), getActiveCol());
			report.setReportRange(range != null && range.isReportRange() ? (ReportRange) range : null);
			Painter device = painter.getChild();
			if (device.getGraphics() instanceof java.awt.Graphics2D)
				((java.awt.Graphics2D) device.getGraphics()).setPaintMode();
			report.paint(device, x, y, width, height);
			device.release();
		}
		// the drop-down button of the active cell, over the cells
		if (controller != null)
			((DropdownTracker) controller.dropdownHandle).paint(painter);
	}

	/** The pane whose part of the view holds the pixel x, y; -1 when none does. */
	public int paneAt(int x, int y)
	{
		// Only panes that getGeometry has laid out can be hit. The view rectangles are half-open,
		// so a pixel on a right or bottom edge is not inside that pane.
		for (int pane = 0; pane < geometries.length; pane++)
		{
			CellGeometry geometry = geometries[pane];
			if (geometry == null || !isPaneVisible(pane))
				continue;
			com.quavivan.paint.Rect r = geometry.getViewRect();
			if (r != null && x >= r.left && x < r.right && y >= r.top && y < r.bottom)
				return pane;
		}
		return -1;
	}

	/** A pane is shown when the split gives it rows and columns. */
	public boolean isPaneVisible(int pane)
	{
		SheetOptions options = getSheetOptions();
		// Lower panes (bit 1) need a split row and right panes (bit 2) need a split column; pane 0
		// is always visible. For a split at row 10 only, panes 0 and 1 show and panes 2 and 3 do
		// not.
		if ((pane & 1) != 0 && (!options.splitPanes || options.getSplitRow() <= 0))
			return false;
		if ((pane & 2) != 0 && (!options.splitPanes || options.getSplitCol() <= 0))
			return false;
		return true;
	}

	public Palette getPalette()
	{
		return book.getPalette();
	}

	// SheetWindow

	/** The view keeps no palette of its own: the book makes one (asking here must not ask the book back). */
	public Palette getView()
	{
		return null;
	}

	public void refresh()
	{
		// a view whose sheet was deleted shows the book's active sheet
		if (sheet != null && book.getSheetCount() > 0 && book.indexOf(sheet) < 0)
			setSheet(book.getSheet(Math.min(book.viewInfo.activeSheet, book.getSheetCount() - 1)));
		// the charts of the sheet lay out their cells' values again
		for (int i = 0; sheet != null && sheet.hasDrawing() && i < sheet.getShapes().getCount(); i++)
			if (sheet.getShapes().get(i) instanceof ChartTarget && ((ChartTarget) sheet.getShapes().get(i)).getModel() != null)
				((com.f1j.chart.ChartContext2) ((ChartTarget) sheet.getShapes().get(i)).getModel()).markAllChanged();
		invalidateView();
	}

	public void setEditing(boolean isEditing)
	{
		editing = isEditing;
	}

	public boolean isEditing()
	{
		return editing;
	}

	/**
	 * The book's change broadcast (BookImpl.notifySelectionChange): the kind of change, then the
	 * sheets, rows and columns it covers. It does not move the selection; the view paints again.
	 */
	public void setSelection(int change, int sheet1, int row1, int col1, int sheet2, int row2, int col2, int flags)
	{
		invalidateView();
	}

	/** Selects firstRow, firstCol to lastRow, lastCol with the cursor and anchor given. */
	public void selectCells(int firstRow, int firstCol, int cursorRow, int cursorCol, int lastRow, int lastCol, int anchorRow, int anchorCol)
	{
		RangeSelection2 selection = getSelection();
		// cells selected drop the shapes selected, as RangeSelection2.setRangesInternal does
		selection.resetDrawing();
		selection.clearAreas();
		// The corners are normalised, so the order of first and last does not matter: 5,5 to 2,2
		// selects 2,2 to 5,5.
		selection.appendArea(Math.min(firstRow, lastRow), Math.min(firstCol, lastCol), Math.max(firstRow, lastRow), Math.max(firstCol, lastCol));
		// the one area is the active one (an active index left from more areas would point past it)
		selection.activeIndex = 0;
		selection.setAnchor(anchorRow, anchorCol);
		// the cursor is the corner Tab, Enter and Shift+arrows move on from
		selection.cornerPoint.set(cursorCol, cursorRow);
		// The order matters here. An open edit first takes its reference to the new selection,
		// then the pane scrolls to the cursor, and last the listeners hear of the change (256) and
		// the selection repaints.
		selectionMoved();
		moveCursor(cursorRow, cursorCol);
		fireEvent(256, 0);
	}

	/**
	 * Selects the block row1,col1 to row2,col2 with the cursor at cursorRow, cursorCol and the
	 * anchor at anchorRow, anchorCol, and shows the cursor unless noScroll. Returns true when the
	 * block is selected (also when it already was): false would make SheetController.selectCell
	 * advance the cursor as for a refused cell.
	 */
	public boolean selectRange(int row1, int col1, int row2, int col2, int cursorRow, int cursorCol, int anchorRow, int anchorCol, boolean noScroll)
	{
		RangeSelection2 selection = getSelection();
		CellRange block = new CellRange(row1, col1, row2, col2);
		block.normalize();
		// An unchanged single block with the same anchor returns before anything repaints or
		// fires, so repeated calls from the controller cost nothing.
		if (selection.areaCount() == 1 && selection.areaAt(0).sameAs(block) && selection.getAnchorRow() == anchorRow
				&& selection.getAnchorColumn() == anchorCol)
			return true;
		selection.clearAreas();
		selection.includeArea(block);
		selection.activeIndex = 0;
		selection.setAnchor(anchorRow, anchorCol);
		selection.cornerPoint.set(cursorCol, cursorRow);
		selectionMoved();
		if (!noScroll)
			moveCursor(cursorRow, cursorCol);
		else
			invalidateView();
		fireEvent(256, 0);
		return true;
	}

	/**
	 * A cell edit open while the selection moves takes a reference to the new selection when it
	 * is a formula, else its text is entered; so is the text of a shape being edited.
	 */
	private void selectionMoved()
	{
		if (controller != null && (controller.isEditing() || controller.getTextArea() != null))
			controller.buildDisplayFormula();
	}

	/** Scrolls so that the active cell is shown. */
	public void showActiveCell()
	{
		moveCursor(getActiveRow(), getActiveCol());
	}

	/** The selection changed: the view paints again. */
	public void repaintSelection()
	{
		// the drawing layer shows the handles of the shapes selected now
		if (drawingModel != null)
			getDrawingLayer().refresh();
		invalidateView();
	}

	/** The view scrolled or zoomed: the components showing it hear of it. */
	void viewChanged()
	{
		for (int i = 0; i < listeners.size(); i++)
			if (listeners.elementAt(i) instanceof BookEventAdapter)
				((BookEventAdapter) listeners.elementAt(i)).fireViewChanged();
	}

	/** Scrolls the active pane so that the cell is shown. */
	public void moveCursor(int row, int col)
	{
		SheetOptions options = getSheetOptions();
		int pane = options.activePane;
		int topRow = options.getTopRow(pane), leftCol = options.getLeftCol(pane);
		// the last whole row and column the pane showed: the keys scroll past them
		CellGeometry geometry = geometries[pane];
		// The last visible row and column come from the layout made last. With no geometry yet
		// both are 0, so only the scroll-up branches can apply.
		int bottomRow = geometry == null ? 0 : geometry.colLayout.getLastVisible();
		int rightCol = geometry == null ? 0 : geometry.rowLayout.getLastVisible();
		// a frozen row or column shows whatever the scroll
		if (row < options.getTopRow(pane) && row >= options.getFreezeRow())
			options.setTopRow(pane, row);
		else if (bottomRow > options.getTopRow(pane) && row > bottomRow)
			options.setTopRow(pane, options.getTopRow(pane) + row - bottomRow);
		if (col < options.getLeftCol(pane) && col >= options.getFreezeCol())
			options.setLeftCol(pane, col);
		else if (rightCol > options.getLeftCol(pane) && col > rightCol)
			options.setLeftCol(pane, options.getLeftCol(pane) + col - rightCol);
		invalidateView();
		// The pane always repaints, but listeners hear viewChanged only when the top row or left
		// column actually moved.
		if (topRow != options.getTopRow(pane) || leftCol != options.getLeftCol(pane))
			viewChanged();
	}

	public void setStatus(String msg)
	{
		status = msg;
	}

	public void clearStatus()
	{
		status = null;
	}

	public String getStatus()
	{
		return status;
	}

	/** What restoreState needs to bring the view back: the sheet, its options and its selections. */
	public Object getState()
	{
		SheetOptions copy = new SheetOptions(this);
		copy.copyFrom(getSheetOptions());
		// Each selection slot is replaced by cloneFor(copy), so the state's selections are bound
		// to the saved options rather than to the view's live ones.
		for (int i = 0; i < copy.selections.length; i++)
			if (copy.selections[i] != null)
				copy.selections[i] = copy.selections[i].cloneFor(copy);
		return copy;
	}

	/** The view's own selections take the saved ones' state; the state stays as saved, for redo. */
	public void restoreState(Object state)
	{
		SheetOptions saved = (SheetOptions) state;
		if (saved.sheet != null)
			setSheet(saved.sheet);
		SheetOptions options = getSheetOptions();
		// The view's own selection objects are set aside before copyFrom and put back after it.
		// References that getSelection handed out earlier therefore stay live, and only their
		// contents follow the saved state.
		RangeSelection2[] own = options.selections.clone();
		options.copyFrom(saved);
		for (int i = 0; i < own.length; i++)
			if ((options.selections[i] = own[i]) != null && saved.selections[i] != null)
				own[i].copyState(saved.selections[i], book.getCopyInfo());
		invalidateView();
	}

	/** Forgets the options of sheets the book no longer has and shows the active sheet again. */
	public void reset()
	{
		// Every sheet's options are dropped, including scroll positions, splits and selections, so
		// each sheet starts again with a selection at 0,0.
		sheetOptions.clear();
		BookViewInfo info = book.viewInfo;
		// A book without sheets gives index -1, which Math.max raises to 0. Missing view info also
		// gives 0.
		int active = info == null ? 0 : Math.min(info.activeSheet, book.getSheetCount() - 1);
		sheet = book.getSheet(Math.max(0, active));
		showDrawing();
		invalidateView();
	}

	/** The book changed cells of sheet: when this view shows it, it paints again. */
	public void applyChange(Sheet changed, MultiSelection change) throws F1Exception
	{
		// Changes to other sheets are ignored, because the view paints only the sheet it shows.
		if (changed == sheet)
			invalidateView();
	}

	/** Shows what went wrong in the status text. */
	public void reportError(Throwable e)
	{
		setStatus(e.getMessage());
	}

	// ---- controller, focus and editing -------------------------------------------------------

	public SheetController getController()
	{
		return controller;
	}

	public boolean isFocus()
	{
		return getAdapter() != null && getAdapter().isFocus();
	}

	/** The component that shows the view takes the keyboard focus. */
	public void requestFocus()
	{
		Component panel = getPanelComponent();
		if (panel != null)
			panel.requestFocus();
	}

	/** The component the adapter shows the view in, when it is an AWT component. */
	private Component getPanelComponent()
	{
		Object panel = getAdapter() == null ? null : getAdapter().getPanel();
		return panel instanceof Component ? (Component) panel : null;
	}

	/** The mouse gesture under way, null when none is. */
	public MouseTool getActiveTracker()
	{
		return controller == null ? null : controller.getTracker();
	}

	/** A fill or move drag of the selection is under way (of any view). */
	public static boolean isBusy()
	{
		return dragging;
	}

	/** A fill or move drag ends: the view shows the selection where the drag left it. */
	public void endDrag()
	{
		dragging = false;
		repaintSelection();
	}

	/** The selection changed during a drag: it is shown again. */
	public void updateSelection()
	{
		dragging = true;
		repaintSelection();
	}

	/** Changes are refused while the book or the sheet is protected or the view is passive. */
	public boolean isLocked()
	{
		return passiveMode || book.isProhibited(Integer.MIN_VALUE);
	}

	public boolean isReady()
	{
		return !updating && sheet != null;
	}

	/** The factory of the editors' text boxes, set by the component that shows the view. */
	public void setControlFactory(ControlFactory factory)
	{
		controlFactory = factory;
	}

	public ControlFactory getControlFactory()
	{
		return controlFactory;
	}

	public void setActiveEditor(EditorControl editor)
	{
		activeEditor = editor;
	}

	public EditorControl getActiveEditor()
	{
		return activeEditor;
	}

	/** The view makes ready for in-cell editing: the active cell is shown. */
	public void prepareEdit()
	{
		showActiveCell();
	}

	/** Ends an edit under way, keeping what was typed. */
	public void commitEdit()
	{
		if (controller != null && controller.isEditing())
			controller.endEdit(true, false);
	}

	/** Ends an edit under way so the book holds what was typed (before a copy of the book). */
	public void flushEdits()
	{
		commitEdit();
	}

	/** The edit box in the view: its component joins the view's panel. */
	public void addEditor(Component component, boolean show, int layer)
	{
		addComponent(component, show, layer);
	}

	public void removeEditor(Component component, boolean repaint)
	{
		removeComponent(component, repaint);
	}

	/** Puts a control (an edit box, a drop-down) into the container of the view. */
	public void addComponent(Component component, boolean show, int layer)
	{
		// Without an editor host the control is not added at all. Index 0 puts it first among the
		// container's children, where AWT paints it above the others. A control that is already a
		// child is not added again; only its visibility changes.
		Container container = editorHost != null ? editorHost.container : null;
		if (container == null)
			return;
		if (component.getParent() != container)
			container.add(component, 0);
		component.setVisible(show);
	}

	public void removeComponent(Component component, boolean repaint)
	{
		// A component without a parent is left as it is.
		Container parent = component.getParent();
		if (parent != null)
		{
			parent.remove(component);
			if (repaint)
				parent.repaint();
		}
	}

	/** The entry of the active cell, read and written as the edit bar shows it. */
	public void readValue(int keyCode, TextBuffer buffer)
	{
		String entry = sheet.getEntry(getActiveRow(), getActiveCol());
		// A cell without an entry reads as an empty string.
		buffer.setString(entry == null ? "" : entry);
	}

	public void writeValue(int keyCode, String text) throws F1Exception
	{
		sheet.setEntry(getActiveRow(), getActiveCol(), text);
		invalidateView();
	}

	public int messageBox(String message, String title, short style)
	{
		return getAdapter().messageBox(message, title, style);
	}

	public void showError(F1Exception e)
	{
		reportError(e);
	}

	public void showError(AccessDeniedException e)
	{
		reportError((F1Exception) e);
	}

	// ---- selection and panes ---------------------------------------------------------------

	/**
	 * Splits the window above row and left of col (0 leaves that axis whole): the bars lie where
	 * the row and column start in the upper left pane, the lower and right panes scroll on from
	 * them, and the pane that shows the active cell becomes the active one, with the selection.
	 */
	public void splitView(int row, int col)
	{
		SheetOptions options = getSheetOptions();
		Rect cell = new Rect();
		HitRect origin = new HitRect();
		// The cell's rectangle is taken from pane 0 before the split changes, so each bar lands on
		// the cell's edge as currently scrolled. For example, row 5 with its top at pixel 120, in
		// a view whose top is at 20, gives scrollY 100.
		getGeometry(0, 63).rangeToRect(row, col, row, col, cell, true, true);
		getBounds(origin);
		options.scrollX = col > 0 ? cell.left - origin.x : 0;
		options.scrollY = row > 0 ? cell.top - origin.y : 0;
		options.setTopRow(1, row);
		options.setLeftCol(2, col);
		// The window counts as split only while at least one axis is split; splitView(0, 0)
		// removes the split.
		options.splitPanes = row > 0 || col > 0;
		options.panes.rowSplit = row;
		options.panes.colSplit = col;
		// The active pane follows the active cell. A split at row 10 only, with the active cell in
		// row 12, makes pane 1 active; with both axes split and the cell below and right of the
		// split, pane 3.
		setActivePane((row > 0 && getActiveRow() >= row ? 1 : 0) | (col > 0 && getActiveCol() >= col ? 2 : 0), true);
	}

	/** The column (row) under the pixel pos, laid out on from the upper left pane's first one. */
	private int indexAt(boolean column, int pos)
	{
		CellGeometry geometry = getGeometry(0, 63);
		GridLayout layout = column ? geometry.rowLayout : geometry.colLayout;
		// locatePixel sets the layout's hit state, which getHitIndex then reads, so the two calls
		// must stay in this order.
		layout.locatePixel(pos);
		return layout.getHitIndex();
	}

	public boolean isDragEnabled()
	{
		return getSheetOptions().splitPanes;
	}

	/** The split bars move within the view. */
	public Rect getDragBounds()
	{
		HitRect origin = new HitRect();
		getBounds(origin);
		// The right and bottom limits are pulled in by the bar thickness, so a dragged bar stays
		// wholly inside the view.
		return new Rect(origin.x, origin.y, origin.getRight() - SPLIT_BAR, origin.getBottom() - SPLIT_BAR);
	}

	/** Moves the point onto the left and top edge of the cell under it. */
	public void snapToGrid(Offset point)
	{
		int row = indexAt(false, point.vertical), col = indexAt(true, point.horizontal);
		Rect cell = new Rect();
		getGeometry(0, 63).rangeToRect(row, col, row, col, cell, true, true);
		// The cell is found and measured in pane 0's layout, so the point snaps to that pane's
		// grid even when it lies in another pane.
		point.set(cell.left, cell.top);
	}

	/** A click on a split bar leaves the split where it is. */
	public void applyHeaderClick(boolean column, boolean row)
	{
	}

	/** The split moves to the row and column whose edges the bars were dragged to. */
	public void applyDrag(int x, int y)
	{
		SheetOptions options = getSheetOptions();
		// An axis whose bar was not moved, because the coordinate equals the bar position from the
		// last paint, keeps its split. The other axis takes the row or column under the dropped
		// edge.
		splitView(y == position.vertical ? options.getSplitRow() : indexAt(false, y), x == position.horizontal ? options.getSplitCol() : indexAt(true, x));
	}

	public BookImpl getViewBook()
	{
		return book;
	}

	/** The selection given, or the view's own when none is. */
	public MultiSelection getFilterEditor(MultiSelection selection)
	{
		return selection != null ? selection : getSelection();
	}

	/** A copy of the selection (of the one given, else of the view's). */
	public MultiSelection copySelection(MultiSelection selection)
	{
		// Any selection that is not a RangeSelection2, and null, fall back to the view's own
		// selection.
		RangeSelection2 from = selection instanceof RangeSelection2 ? (RangeSelection2) selection : getSelection();
		return from.cloneFor(getSheetOptions());
	}

	public int getSelectedSheetCount()
	{
		BookViewInfo info = getBookViewInfo();
		int count = 0;
		// Only indexes below the book's sheet count are counted.
		for (int i = 0; i < book.getSheetCount(); i++)
			if (info.isSheetSelected(i))
				count++;
		return count;
	}

	/** Makes pane active and shows the change. */
	public void switchPane(int pane)
	{
		setActivePane(pane, true);
	}

	/** The active pane, whose scroll bars the window shows. */
	public int getScrollFlags()
	{
		return getActivePane();
	}

	/** The active cell if pane shows it, else the pane's top-left cell. */
	public void getPaneCell(int pane, CellPoint cell)
	{
		SheetOptions options = getSheetOptions();
		// Only the active pane answers with the anchor; any other pane answers with its top-left
		// scroll position, even when the active cell is visible in it.
		if (pane == options.activePane)
		{
			cell.setRow(getActiveRow());
			cell.setColumn(getActiveCol());
		}
		else
		{
			cell.setRow(options.getTopRow(pane));
			cell.setColumn(options.getLeftCol(pane));
		}
	}

	/** The pane under x, y; when none is, the nearest one that is shown. */
	public int nearestPane(int x, int y)
	{
		int pane = paneAt(x, y);
		if (pane >= 0)
			return pane;
		// Falls back to the active pane when no pane has a geometry yet.
		int best = getActivePane();
		long bestDistance = Long.MAX_VALUE;
		for (int i = 0; i < geometries.length; i++)
		{
			CellGeometry geometry = geometries[i];
			if (geometry == null || !isPaneVisible(i))
				continue;
			Rect r = geometry.getViewRect();
			// The distance is the squared gap to the nearest edge, in long so that large
			// coordinates cannot overflow. A point 3 pixels left of and 4 above a pane scores 25.
			// The + 1 counts a point on the half-open right or bottom edge as 1 away.
			long dx = x < r.left ? r.left - x : x >= r.right ? x - r.right + 1 : 0;
			long dy = y < r.top ? r.top - y : y >= r.bottom ? y - r.bottom + 1 : 0;
			if (dx * dx + dy * dy < bestDistance)
			{
				bestDistance = dx * dx + dy * dy;
				best = i;
			}
		}
		return best;
	}

	/** The pane under x, y; with nearest, the nearest pane when the point is in none. */
	public int findPane(int x, int y, boolean nearest)
	{
		return nearest ? nearestPane(x, y) : paneAt(x, y);
	}

	/** The last row pane shows. */
	public int getLastVisibleRow(int pane)
	{
		CellGeometry geometry = geometries[pane];
		// Without a geometry the pane's top row stands in, since nothing has been laid out yet.
		return geometry == null ? getSheetOptions().getTopRow(pane) : geometry.colLayout.getLast();
	}

	/**
	 * The pixel rectangle of the cells in the active pane; the answer is 0 when they are not
	 * shown, 2 when they are cut by the pane's edge, 1 otherwise.
	 */
	public int getCellBounds(int row1, int col1, int row2, int col2, Rect rect)
	{
		return getGeometry(getActivePane(), 63).rangeToRect(row1, col1, row2, col2, rect, true, true);
	}

	/** The cells row1,col1 to row2,col2 in pixels of the view, with the visibility getCellBounds gives. */
	public short rangeToPixels(int row1, int col1, int row2, int col2, java.awt.Rectangle rect)
	{
		Rect r = new Rect();
		int visibility = getCellBounds(row1, col1, row2, col2, r);
		rect.setBounds(r.left, r.top, r.getWidth(), r.getHeight());
		return (short) visibility;
	}

	/**
	 * A position given in cells with fractions (left and top: column and row; width and height in
	 * columns and rows) in pixels of the view, with the visibility getCellBounds gives.
	 */
	public short objectPosToPixels(double left, double top, double width, double height, java.awt.Rectangle rect)
	{
		CellGeometry geometry = getGeometry(getActivePane(), 63);
		// left and width map through rowLayout to x; top and height map through colLayout to y.
		int x1 = pixelOf(geometry.rowLayout, left);
		int x2 = pixelOf(geometry.rowLayout, left + width);
		int y1 = pixelOf(geometry.colLayout, top);
		int y2 = pixelOf(geometry.colLayout, top + height);
		rect.setBounds(x1, y1, x2 - x1, y2 - y1);
		Rect r = new Rect();
		// The visibility is judged on the whole cells the fractions fall in, truncated: top 2.5
		// with height 1 checks rows 2 to 3.
		return (short) geometry.rangeToRect((int) top, (int) left, (int) (top + height), (int) (left + width), r, true, true);
	}

	/** The pixel of a row (or column) with a fraction on the layout's axis. */
	private static int pixelOf(GridLayout layout, double position)
	{
		int index = (int) position;
		layout.locate(index, index, true);
		// The fraction is scaled across the cell from one past its start up to its end. With start
		// 100, end 119 and position 4.5, the result is 101 + 0.5 * 19 = 110.5, truncated to 110.
		long start = layout.getStart() + 1;
		long end = layout.getEnd();
		return (int) (start + (position - index) * (end - start + 1));
	}

	/** The entry of the active cell as the edit bar reads and writes it. */
	public class CellAccess
	{
		public String getEntry() throws F1Exception
		{
			// a hidden cell of a protected sheet keeps its entry (its formula) out of the edit bar
			int row = getActiveRow(), col = getActiveCol();
			// Hidden is read from the cell's range for cell 0,0 through getRangeForCell.
			if (sheet.isProtected() && sheet.getRangeForCell(sheet.getCell(row, col), row, col, 1).hidden)
				return "";
			// an array formula's entry is braced, as the controller strips one character at each end
			return sheet.isArrayFormula(row, col) ? "{" + sheet.getEntry(row, col) + "}" : sheet.getEntry(row, col);
		}

		/**
		 * Writes text into the active cell with its font runs; the answer has bit 0x10 set when
		 * the cell does not keep the runs (a number or formula was entered).
		 */
		public int setEntry(String text, com.quavivan.paint.FormatRunList runs) throws F1Exception
		{
			// one undo step, as the selection's own entry records one (none while no one keeps steps)
			RangeSelection2 selection = getSelection();
			// attach binds the undo target before beginEdit opens the step; the target is null
			// when the controller is missing or has undo off.
			selection.attach(controller != null && controller.isUndoEnabled() ? controller : null, View.this);
			SheetViewBase step = selection.beginEdit(1073741897);
			try
			{
				int result = write(text, runs);
				selection.endEdit(step);
				// The step is cleared once endEdit has taken it, so the finally block closes only
				// a step left open by an exception, such as the ValidationException thrown by
				// write.
				step = null;
				return result;
			}
			finally
			{
				if (step != null)
					step.close();
			}
		}

		private int write(String text, com.quavivan.paint.FormatRunList runs) throws F1Exception
		{
			int row = getActiveRow();
			int col = getActiveCol();
			// The old entry is read before writing, so a refused entry can be put back.
			String old = sheet.getEntry(row, col);
			sheet.setEntry(row, col, text);
			CellRecord cell = sheet.getCell(row, col);
			invalidateView();
			// An entry its cell's validation rule finds false is taken back (its text shown), unless
			// a listener of the component sets a nonzero action to keep it.
			CellFormula rule = cell == null || cell.format == null ? null : cell.format.validationRule;
			if (rule != null && rule.formula != null && !((com.quavivan.util.CellValue) book.getFormulaEngine()
					.evaluate(rule.formula, sheet, row, col, false)).isTrue(book.getGroup()))
			{
				short action = 0;
				// Each listener gets the action the previous one returned and may change it; the
				// last answer decides.
				for (int i = 0; i < listeners.size(); i++)
					if (listeners.elementAt(i) instanceof BookEventAdapter)
						action = ((BookEventAdapter) listeners.elementAt(i)).fireValidationFailed(sheet, col, row, action,
								new TextBuffer(text), new TextBuffer(String.valueOf(CellFormula.unparseFormula(book, rule.formula, row, col,
										book.getGroup().getBasicLocaleInfo()))));
				// With action 0 the old entry is restored, the rule's text becomes the status and
				// ValidationException is thrown, so setEntry closes its step instead of ending it.
				if (action == 0)
				{
					sheet.setEntry(row, col, old);
					setStatus(rule.text);
					throw new ValidationException();
				}
			}
			// Runs are kept only on a text cell that is not a formula. An empty cell, a number or
			// a formula answers 0x10 and the runs are dropped.
			if (cell == null || !cell.isText() || cell.isFormula())
				return 0x10;
			cell.setFormatRuns(runs);
			return 0;
		}
	}

	public CellAccess getCellAccess()
	{
		// A new accessor is made on each call; it reads the view's current sheet and selection
		// whenever it is used, not at the moment it was made.
		return new CellAccess();
	}

	// ---- objects of the sheet ---------------------------------------------------------------

	public int getSelectedObjectCount()
	{
		return getDrawingLayer().getSelection().getCount();
	}

	public GRObject getSelectedObject(int index) throws F1Exception
	{
		com.quavivan.drawing.DrawingSelection selection = getDrawingLayer().getSelection();
		// Indexes outside the drawing selection are refused before get is called.
		if (index < 0 || index >= selection.getCount())
			throw new com.quavivan.util.InvalidArgumentException();
		com.quavivan.drawing.DrawObject shape = selection.get(index);
		return new GRObject(sheet, shape, shape.getShapeType());
	}

	/** Selects the object; with add the objects selected stay selected. */
	public void selectObject(GRObject object, boolean add)
	{
		com.quavivan.drawing.DrawingSelection selection = getDrawingLayer().getSelection();
		// Without add, the selection is cleared first, so the object ends up as the only one
		// selected.
		if (!add)
			selection.clear();
		selection.select(object.getShape(), true);
		invalidateView();
	}

	public void objectBringToFront() throws F1Exception
	{
		com.quavivan.drawing.DrawingSelection selection = getDrawingLayer().getSelection();
		for (int i = 0; i < selection.getCount(); i++)
			selection.get(i).bringToFront2();
		// The drawing layer is refreshed so it shows the shapes in their new order before the view
		// repaints.
		getDrawingLayer().refresh();
		invalidateView();
	}

	public void objectSendToBack() throws F1Exception
	{
		com.quavivan.drawing.DrawingSelection selection = getDrawingLayer().getSelection();
		for (int i = selection.getCount(); i-- > 0;)
			selection.get(i).sendToBack2();
		getDrawingLayer().refresh();
		invalidateView();
	}

	/** Scrolls pane so that the cell shows. */
	public void scrollToCell(int pane, int row, int col)
	{
		SheetOptions options = getSheetOptions();
		// activePane is borrowed for moveCursor, which scrolls only the active pane, and then
		// restored. viewChanged still fires if the borrowed pane moved.
		int saved = options.activePane;
		options.activePane = pane & 3;
		moveCursor(row, col);
		options.activePane = saved;
	}

	/**
	 * Moves the view by pages: rowStep and colStep are the direction on each axis (0 up or left,
	 * 1 down or right, 2 and 3 a page down or up); with top the active pane scrolls, else the
	 * active cell moves. expand grows the selection to the new cell.
	 */
	public void scrollPage(boolean top, boolean vertical, int rowStep, int colStep, boolean expand)
	{
		scrollPage(top, vertical, rowStep, colStep, expand, 1);
	}

	public void scrollPage(boolean top, boolean vertical, int rowStep, int colStep, boolean expand, int count)
	{
		SheetOptions options = getSheetOptions();
		int pane = options.activePane;
		CellGeometry geometry = getGeometry(pane, 63);
		// A page is the span from the first visible row to the last one, at least 1: rows 10 to 30
		// give a page of 20 rows.
		int rows = Math.max(1, geometry.colLayout.getLast() - geometry.colLayout.getFirstVisible());
		int cols = Math.max(1, geometry.rowLayout.getLast() - geometry.rowLayout.getFirstVisible());
		int dRow = 0;
		int dCol = 0;
		// rowStep 2 or 3 scrolls vertically even when vertical is false, and steps 0 and 3 move
		// up. Horizontal moves read only colStep: 0 moves left, any other value moves right.
		if (vertical || rowStep >= 2)
			dRow = (rowStep == 0 || rowStep == 3 ? -rows : rows) * count;
		else
			dCol = (colStep == 0 ? -cols : cols) * count;
		if (top)
		{
			// Scrolling clamps at 0 but not at the end of the sheet.
			options.setTopRow(pane, Math.max(0, options.getTopRow(pane) + dRow));
			options.setLeftCol(pane, Math.max(0, options.getLeftCol(pane) + dCol));
			invalidateView();
		}
		else
		{
			// The cell is clamped to the sheet's bounds: active row 5 paged up by 20 goes to row
			// 0.
			int row = Math.max(0, Math.min(CellRange.MAX_ROW, getActiveRow() + dRow));
			int col = Math.max(0, Math.min(CellRange.MAX_COL, getActiveCol() + dCol));
			RangeSelection2 selection = getSelection();
			if (expand)
				selection.extendTo(row, col);
			else
				selectRange(row, col, row, col, row, col, row, col, false);
			// moveCursor runs after both branches, so an extended selection scrolls too;
			// selectRange has already scrolled in the other case.
			moveCursor(row, col);
		}
	}

	// ---- painting ----------------------------------------------------------------------------

	public SheetController getControllerOrNull()
	{
		return controller;
	}

	/** The book asks its listeners for a measurer (getTextMeasurer): the view has none of its own, the book measures by its default font. */
	public TextMeasurer getPainter()
	{
		return null;
	}

	public LineBreaker getLineBreaker()
	{
		// Made once from the UI locale at first use and kept after that.
		if (lineBreaker == null)
			lineBreaker = LineBreaker.forLocale(getGroup().getUILocale());
		return lineBreaker;
	}

	/** The sheet, for what it allows (SheetImpl.isAllowed). */
	public SheetImpl getProtection()
	{
		return sheet;
	}

	/** Makes the scroll arrays; the extents start at the rows the sheet uses. */
	public void ensureScrollArrays()
	{
		if (scrollExtents == null)
			scrollExtents = new int[] { sheet.getLastRow(), sheet.getLastRow() };
	}

	/** The scroll bars the window shows; updateScrollRanges keeps them up to date. */
	public void setScrollModels(ScrollModel horizontal, ScrollModel vertical)
	{
		horizontalScroll = horizontal;
		verticalScroll = vertical;
		// a book still to be read has no sheet yet
		if (sheet != null)
			updateScrollRanges(true);
	}

	/** Gives the scroll bars the range and position of the active pane. */
	public void updateScrollRanges(boolean all)
	{
		ensureScrollArrays();
		SheetOptions options = getSheetOptions();
		int pane = options.activePane;
		CellGeometry geometry = geometries[pane];
		if (verticalScroll != null)
		{
			// The page is at least one row. The maximum is at least the top row plus one page, so
			// a pane scrolled past the used rows still gets a valid thumb: top row 500, 40 rows
			// visible and extent 100 give a maximum of 540. (pane & 1) ^ 1 makes the lower panes
			// read slot 0 and the upper ones slot 1.
			int visible = geometry == null ? 1 : Math.max(1, geometry.colLayout.getLast() - geometry.colLayout.getFirstVisible() + 1);
			verticalScroll.setValues(options.getTopRow(pane), visible, 0, Math.max(scrollExtents[(pane & 1) ^ 1], options.getTopRow(pane) + visible));
		}
		// With all false, the horizontal bar keeps its values.
		if (horizontalScroll != null && all)
		{
			int visible = geometry == null ? 1 : Math.max(1, geometry.rowLayout.getLast() - geometry.rowLayout.getFirstVisible() + 1);
			// The range runs 10 columns past the last used one, so there is room to scroll right
			// of the data.
			horizontalScroll.setValues(options.getLeftCol(pane), visible, 0, Math.max(sheet.getLastCol() + 10, options.getLeftCol(pane) + visible));
		}
	}

	/** The zoom changed: every pane lays out again. */
	public void zoomChanged()
	{
		invalidateView();
	}

	public void scheduleRepaint()
	{
		super.refresh();
	}

	public void repaint(Rect rect)
	{
		invalidateRect(rect.left, rect.top, rect.getWidth(), rect.getHeight());
	}

	/** Paints again; with all false only the header strips and what changed are marked. */
	public void repaint(boolean all)
	{
		if (all)
			invalidateView();
		else
			super.refresh();
	}

	/** Paints the part x, y, width, height of the view again. */
	public void invalidateRect(int x, int y, int width, int height)
	{
		Component panel = getPanelComponent();
		if (panel != null)
			panel.repaint(x, y, width, height);
		super.refresh();
	}

	/** Makes what a layout reads ready: the options of the sheet shown (made on first use). */
	public void update()
	{
		// Reading the options is enough to make them for a sheet shown for the first time.
		getSheetOptions();
	}

	/**
	 * Paints the cells firstRow..lastRow, firstCol..lastCol of the sheet into the rectangle
	 * left, top, right, bottom of painter, as printing does: headings and gridlines as asked.
	 * colXPos and rowYPos (when given) get the left and top pixel of each column and row painted.
	 */
	public void draw(Painter painter, int p0Row, int p0Col, int left, int top, int right, int bottom, int[] colXPos, int[] rowYPos,
			int firstRow, int firstCol, int lastRow, int lastCol, boolean preview, boolean fixed, boolean gridLines, boolean rowHeadings,
			boolean colHeadings, boolean noColor, boolean center)
	{
		draw(painter, null, left, top, right, bottom, colXPos, rowYPos, firstRow, firstCol, lastRow, lastCol, gridLines, rowHeadings, colHeadings);
	}

	/** Paints the shape alone, placed as draw places it with firstRow, firstCol at left, top (printObject). */
	public void drawObject(Painter painter, com.quavivan.drawing.DrawObject shape, int firstRow, int firstCol, int left, int top, int right, int bottom)
	{
		// firstRow, firstCol serve as both the first and the last cell, and only is set, so no
		// cells are painted; only the shape is drawn, placed by the layout.
		draw(painter, shape, left, top, right, bottom, null, null, firstRow, firstCol, firstRow, firstCol, false, false, false);
	}

	private void draw(Painter painter, com.quavivan.drawing.DrawObject only, int left, int top, int right, int bottom, int[] colXPos, int[] rowYPos,
			int firstRow, int firstCol, int lastRow, int lastCol, boolean gridLines, boolean rowHeadings, boolean colHeadings)
	{
		// A fresh SheetOptions and CellGeometry, separate from the four panes, lay out the printed
		// block from firstRow, firstCol, with gridlines and headings taken from the arguments
		// instead of the screen.
		SheetOptions options = new SheetOptions(this);
		options.copyFrom(getSheetOptions());
		options.sheet = sheet;
		options.gridLines = gridLines;
		options.rowHeadings = rowHeadings;
		options.colHeadings = colHeadings;
		options.setTopRow(0, firstRow);
		options.setLeftCol(0, firstCol);
		CellGeometry geometry = new CellGeometry(0);
		geometry.init(sheet, book.viewInfo, options, this, getAdapter(), true, false);
		geometry.attachPainter(painter);
		try
		{
			HitRect bounds = new HitRect();
			bounds.set(left, top, right - left, bottom - top);
			geometry.setViewRect(bounds);
			geometry.validate(7);
			if (only == null)
			{
				// the cells past lastRow and lastCol stay unpainted
				geometry.rowLayout.locate(lastCol, lastCol, true);
				geometry.colLayout.locate(lastRow, lastRow, true);
				geometry.paint(left, top, Math.min(right, (int) geometry.rowLayout.getEnd() + 1) - left,
						Math.min(bottom, (int) geometry.colLayout.getEnd() + 1) - top);
			}
			// the shapes over the cells, placed by this geometry, within the rectangle painted
			if (painter.getGraphics() instanceof java.awt.Graphics2D && sheet.hasDrawing())
			{
				Painter device = painter.getChild();
				// an object printed alone keeps its top and left edges, which lie on the gridlines
				// left of and above the first cell, so its clip starts at the page's corner
				int clipLeft = only == null ? left : 0, clipTop = only == null ? top : 0;
				((java.awt.Graphics2D) device.getGraphics()).clipRect(clipLeft, clipTop, right - clipLeft, bottom - clipTop);
				getDrawingLayer().paint(geometry, new com.quavivan.drawing.DefaultCanvas(getGroup(), device), only);
				((java.awt.Graphics2D) device.getGraphics()).dispose();
				device.release();
			}
			// Positions are written only up to the array lengths, and locate must run before each
			// getStart read.
			if (colXPos != null)
				for (int c = firstCol; c <= lastCol && c - firstCol < colXPos.length; c++)
				{
					geometry.rowLayout.locate(c, c, true);
					colXPos[c - firstCol] = (int) geometry.rowLayout.getStart();
				}
			if (rowYPos != null)
				for (int r = firstRow; r <= lastRow && r - firstRow < rowYPos.length; r++)
				{
					geometry.colLayout.locate(r, r, true);
					rowYPos[r - firstRow] = (int) geometry.colLayout.getStart();
				}
		}
		finally
		{
			// The temporary geometry gives the painter back even when painting throws.
			geometry.detachPainter();
		}
	}

	// ---- the book ----------------------------------------------------------------------------

	/** Shows another book: the view leaves the old one and starts on the new one's active sheet. */
	public void attach(Book other)
	{
		if (other == book)
			return;
		// The view and its BookEventAdapter listeners leave the old book and join the new one, so
		// book events keep reaching them after the switch.
		book.removeBookListener(this);
		for (int i = 0; i < listeners.size(); i++)
			if (listeners.elementAt(i) instanceof BookEventAdapter)
			{
				book.removeBookListener((BookEventAdapter) listeners.elementAt(i));
				((BookImpl) other).addBookListener((BookEventAdapter) listeners.elementAt(i));
			}
		book = (BookImpl) other;
		book.addBookListener(this);
		if (bookModel != null)
			bookModel.book = book;
		// model is an inherited field, set so the base view also refers to the new book.
		model = other;
		// reset drops the old book's sheet options and shows the new book's active sheet.
		reset();
	}

	/** Copies the whole book another view shows into this view's own book, and shows its active sheet. */
	public void copyAll(View other) throws F1Exception
	{
		book.copyAll(other.book);
		reset();
	}

	/** The selection (or view) tells of a change; 256 is a change of the selection. The listeners hear of it too. */
	public void fireEvent(int kind, int arg)
	{
		// Kind 256 repaints through repaintSelection, which also refreshes the drawing layer's
		// handles; every other kind only repaints. Listeners hear of every kind.
		if (kind == 256)
			repaintSelection();
		else
			invalidateView();
		for (int i = 0; i < listeners.size(); i++)
			if (listeners.elementAt(i) instanceof BookEventAdapter)
				((BookEventAdapter) listeners.elementAt(i)).fireEvent(kind, arg);
	}

	/** The report range is shown again. */
	public void printRange(ReportRange reportRange)
	{
		invalidateView();
	}

	/**
	 * A find reached the cell: the view shows its sheet, selects it and scrolls to it. The state
	 * the search passes on is returned.
	 */
	public short findCell(Sheet where, int row, int col, short firstFoundCell, TextBuffer errorString, TextBuffer warningString)
	{
		if (where != sheet)
			setSheet(where);
		// The cell is selected with the cursor and anchor on it and scrolled into view;
		// firstFoundCell is passed back unchanged.
		selectRange(row, col, row, col, row, col, row, col, false);
		return firstFoundCell;
	}

	/** A copy landed at destRow, destCol: the view selects the cells it filled. */
	public boolean copyRange(Sheet where, int destCol, int destRow, int rows, int cols, boolean inc) throws F1Exception
	{
		// A copy to another sheet answers false and leaves the selection as it is. Three rows and
		// two columns landing at row 10, column 4 select 10,4 to 12,5.
		if (where != sheet)
			return false;
		return selectRange(destRow, destCol, destRow + rows - 1, destCol + cols - 1, destRow, destCol, destRow, destCol, false);
	}

	/** The view as a chart target: none while cells are shown. */
	public Object getActiveChart()
	{
		return null;
	}

	/** Objects (shapes, charts) of the sheet may be selected in this view. */
	public boolean doObjSelection()
	{
		return sheet.hasDrawing();
	}

	// ---- layers ------------------------------------------------------------------------------

	/** The drawing of the sheet shown. */
	public SheetDrawing getDrawing()
	{
		return sheet.getDrawings();
	}

	/** The drawing layer's model of this view. */
	public SheetDrawingModel getDrawingModel()
	{
		if (drawingModel == null)
			drawingModel = new SheetDrawingModel(this);
		return drawingModel;
	}

	/** The sheet shown gets the drawing API of this view (once the view has its controller). */
	private void showDrawing()
	{
		// Nothing happens until setController has run. setSheet, reset and setController each call
		// this, so the sheet being shown receives the drawing model once a controller exists.
		if (controller == null || sheet == null)
			return;
		// One drawing controller is made and kept across sheets; each sheet shown gets its model.
		if (drawingController == null)
			drawingController = new DrawingController(getDrawingModel());
		sheet.setDrawingModel((DrawingModel) drawingController.getDrawingModel());
	}

	/** The drawing layer of this view: the sheet's shapes in the view's panes. */
	public SheetPaintContext getDrawingLayer()
	{
		return (SheetPaintContext) getDrawingModel().getSheet();
	}

	/** The drawing of what the view itself shows over the sheet. */
	public SheetDrawing getViewDrawings()
	{
		if (viewDrawings == null)
			viewDrawings = new SheetDrawing(book.getDrawingsState());
		return viewDrawings;
	}

	public ReportModel getReportLayer()
	{
		if (reportLayer == null)
			reportLayer = new ReportModel(this);
		return reportLayer;
	}

	public com.f1j.ss.pivot.PivotTable getPivotLayer()
	{
		if (pivotLayer == null)
			pivotLayer = new com.f1j.ss.pivot.PivotTable(this);
		return pivotLayer;
	}

	/** The report of the sheet when the book is in report design mode, else null. */
	public ReportModel getReport()
	{
		return book.isReportModeDesign() ? getReportLayer() : null;
	}

	/** The pivot range that holds the active cell, null when none does. */
	public com.f1j.ss.pivot.PivotRange2 getActivePivotRange()
	{
		int row = getActiveRow();
		int col = getActiveCol();
		// Searched from the highest index down, so where ranges overlap the one with the highest
		// index wins.
		for (int i = sheet.getPivotRangeCount(); i-- > 0;)
		{
			com.f1j.ss.pivot.PivotRange2 range = sheet.getPivotRangeAt(i);
			if (range.getRange() != null && range.getRange().contains(row, col))
				return range;
		}
		return null;
	}

	// ---- hyperlinks --------------------------------------------------------------------------

	/** True when the cell under x, y holds a hyperlink. */
	public boolean isOverHyperlink(int x, int y)
	{
		CellPoint cell = cellAt(x, y);
		return cell != null && sheet.isHyperlink(cell.getRow(), cell.getColumn());
	}

	/** The link of the cell under the mouse, null when there is none. */
	public String getHyperlinkText()
	{
		CellPoint cell = getAdapter() == null ? null : cellAt(getAdapter().getMouseX(), getAdapter().getMouseY());
		// A lookup that throws answers null, like a cell without a link.
		try
		{
			return cell != null && sheet.isHyperlink(cell.getRow(), cell.getColumn()) ? sheet.getHyperlinkText(cell.getRow(), cell.getColumn()) : null;
		}
		catch (F1Exception e)
		{
			return null;
		}
	}

	/** Follows the link under the mouse: the listeners of the view go to it. */
	public void followHyperlink()
	{
		CellPoint cell = getAdapter() == null ? null : cellAt(getAdapter().getMouseX(), getAdapter().getMouseY());
		if (cell == null)
			return;
		try
		{
			if (!sheet.isHyperlink(cell.getRow(), cell.getColumn()))
				return;
			String text = sheet.getHyperlinkText(cell.getRow(), cell.getColumn());
			int type = sheet.getHyperlinkType(cell.getRow(), cell.getColumn());
			// The first listener that answers true handles the link, and the rest are not asked.
			for (int i = 0; i < listeners.size(); i++)
				if (listeners.elementAt(i) instanceof BookEventAdapter && ((BookEventAdapter) listeners.elementAt(i)).fireHyperlink(text, type))
					return;
		}
		catch (F1Exception e)
		{
			reportError(e);
		}
	}

	/** The cell under the pixel x, y, null when no pane shows one there. */
	private CellPoint cellAt(int x, int y)
	{
		int pane = paneAt(x, y);
		if (pane < 0)
			return null;
		// Stays at -1, -1 when locate finds no cell there, which answers null.
		CellPoint cell = new CellPoint(-1, -1);
		getGeometry(pane, 63).locate(x, y, cell, false, false);
		return cell.getRow() < 0 || cell.getColumn() < 0 ? null : cell;
	}

	// ---- row heights and column widths -------------------------------------------------------

	/**
	 * Fits the heights of rows row1..row2 (rows) or the widths of columns col1..col2 to what the
	 * cells col1..col2 (row1..row2) hold; flag is passed on to the sheet as its last argument.
	 */
	public void autoFit(int row1, int col1, int row2, int col2, boolean rows, boolean flag) throws F1Exception
	{
		if (rows)
			sheet.setRowHeightAuto(row1, col1, row2, col2, flag);
		else
			sheet.setColWidthAuto(row1, col1, row2, col2, flag);
		invalidateView();
	}

	/** Fits the widths of the columns of each area of the selection. */
	public void autoFitColumns(Sheet where, MultiSelection selection) throws F1Exception
	{
		for (int i = 0; i < selection.getRangeCount(); i++)
		{
			AreaRef area = selection.getRange(i);
			autoFit(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), false, false);
		}
	}

	/**
	 * Sizes a chart frame the chart wizard made: it keeps its top-left cell and becomes size twips
	 * wide (or high, with setHeight), and it takes the name given (when one is).
	 */
	public void setChartLocation(ChartTarget target, int size, boolean setHeight, String chartName) throws F1Exception
	{
		if (chartName != null)
			target.setName2(chartName);
		// Only DrawingAnchor2 anchors with a positive size are resized; the name has already been
		// set at this point either way.
		if (!(target.anchor instanceof DrawingAnchor2) || size <= 0)
			return;
		DrawingAnchor2 anchor = (DrawingAnchor2) target.anchor;
		if (setHeight)
		{
			int row = anchor.getRow1();
			// Adds row heights from the anchor's first row until the sum reaches size: with rows
			// of 300 each and size 700, the scan stops on the third row, which becomes row2. The
			// scan ends at MAX_ROW at the latest.
			for (int total = 0; row < CellRange.MAX_ROW; row++)
				if ((total += sheet.getRowInfo(row).getSize()) >= size)
					break;
			anchor.setRow2(row);
		}
		else
		{
			int col = anchor.getCol1();
			for (int total = 0; col < CellRange.MAX_COL; col++)
				if ((total += book.convertColWidth(sheet.getColumnInfo(col).getSize(), true)) >= size)
					break;
			anchor.setCol2(col);
		}
		getDrawingLayer().refresh();
		invalidateView();
	}

	// ---- printing ----------------------------------------------------------------------------

	/** A view prints as one shape: itself. */
	public int firstShapeIndex()
	{
		return 0;
	}

	public int nextShapeIndex(int index)
	{
		return -1;
	}

	public com.f1j.mvc.ShapeView getShape(int index)
	{
		// Only index 0 exists, as firstShapeIndex and nextShapeIndex report.
		if (index != 0)
			throw new IndexOutOfBoundsException(String.valueOf(index));
		return this;
	}

	public com.f1j.mvc.PageBlock createPageBlock(com.f1j.mvc.PrintSetup setup, boolean preview, Object printerJob, com.f1j.mvc.PrintController pc)
	{
		// Print controllers of other kinds get no page block.
		return pc instanceof SheetPrintController ? new SheetPrintController.SheetPageBlock((SheetPrintController) pc, setup) : null;
	}

	/** Prints the sheet's used cells; prompt shows the print dialog, printerName picks the printer. */
	public void filePrint(boolean prompt, Object printerName) throws F1Exception
	{
		com.f1j.mvc.PrintSetup setup = new com.f1j.mvc.PrintSetup();
		// Preview builds a plain PrintSetup without this flag set.
		setup.printing = true;
		new SheetPrintController(this, setup, false, printerName).print(prompt, false);
	}

	public void filePrintPreview() throws F1Exception
	{
		new SheetPrintController(this, new com.f1j.mvc.PrintSetup(), true, null).print(false, false);
	}

	/** Prints the object alone, on a page of its own. */
	public void printObject(GRObject object, boolean prompt, Object printerName) throws F1Exception
	{
		com.f1j.mvc.PrintSetup setup = new com.f1j.mvc.PrintSetup();
		setup.printing = true;
		new SheetPrintController(this, setup, false, printerName, object).print(prompt, false);
	}
}
