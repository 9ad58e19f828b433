package com.f1j.spreadsheet;

import com.f1j.mvc.Adapter;
import com.f1j.mvc.ShapeView;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Palette;
import com.quavivan.util.F1Exception;

import java.util.HashMap;
import java.util.Vector;

/**
 * A window on a book: it shows one sheet at a time in up to four panes (split or frozen), keeps
 * the view options and the selection of each sheet, scrolls, and paints each pane through its
 * CellGeometry. The book tells it about changes through the SheetWindow calls.
 */
public class View extends ShapeView implements SheetWindow
{
	/** While set, clicks select exactly what they hit: the selection cannot be extended. */
	static boolean selectionLocked;

	public BookImpl book;
	SheetImpl sheet;
	SheetController controller;
	private final HashMap sheetOptions = new HashMap();
	private final CellGeometry[] geometries = new CellGeometry[4];
	private final Vector listeners = new Vector();
	public boolean updating;
	public boolean interactive = true;
	public boolean passiveMode;
	private int updateDepth;
	private boolean editing;
	private String status;

	public View(Book book, Adapter adapter)
	{
		super(book, adapter);
		this.book = (BookImpl) book;
		this.book.addBookListener(this);
		BookViewInfo info = this.book.viewInfo;
		int active = info == null ? 0 : info.activeSheet;
		this.sheet = (SheetImpl) this.book.getSheet(Math.min(active, this.book.getSheetCount() - 1));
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
		if (newSheet == sheet)
			return;
		sheet = (SheetImpl) newSheet;
		BookViewInfo info = book.viewInfo;
		if (info != null)
		{
			info.activeSheet = sheet.getSheetNumber();
			info.setSheetSelected(info.activeSheet, true);
		}
		invalidateView();
	}

	public BookViewInfo getBookViewInfo()
	{
		return book.viewInfo;
	}

	public void setController(SheetController controller)
	{
		this.controller = controller;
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

	/** Makes pane active; with show, the view paints again to show the change. */
	public void setActivePane(int pane, boolean show)
	{
		getSheetOptions().activePane = pane & 3;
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
		geometry.init(sheet, book.viewInfo, getSheetOptions(), this, getAdapter(), false, false);
		geometry.validate(flags);
		return geometry;
	}

	/**
	 * Builds (or rebuilds into old) the paint data of the rows and columns a pane shows. The
	 * geometry passes the row indexes of its vertical layout first.
	 */
	public PaintGrid buildPaintGrid(PaintGrid old, int[] rows, int[] cols, boolean grid, boolean headers, boolean showFormulas)
	{
		PaintGrid paintGrid = old != null ? old : new PaintGrid();
		paintGrid.build(this, cols, rows, showFormulas);
		return paintGrid;
	}

	/** Drops the layout of every pane; the next paint lays them out again. */
	public void invalidateView()
	{
		for (int i = 0; i < geometries.length; i++)
			if (geometries[i] != null)
				geometries[i].invalidateLayout();
		super.refresh();
	}

	public void beginUpdate()
	{
		updateDepth++;
		updating = true;
	}

	public void endUpdate()
	{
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
		boolean split = options.splitPanes || options.hasFreeze;
		int panes = split ? 4 : 1;
		for (int pane = 0; pane < panes; pane++)
		{
			if (split && !isPaneVisible(pane))
				continue;
			CellGeometry geometry = getGeometry(pane, 63);
			geometry.attachPainter(painter);
			try
			{
				geometry.paint(x, y, width, height);
			}
			finally
			{
				geometry.detachPainter();
			}
		}
	}

	/** The pane whose part of the view holds the pixel x, y; -1 when none does. */
	public int paneAt(int x, int y)
	{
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
		if ((pane & 1) != 0 && options.getSplitRow() <= 0 && options.getFreezeRow() <= 0)
			return false;
		if ((pane & 2) != 0 && options.getSplitCol() <= 0 && options.getFreezeCol() <= 0)
			return false;
		return true;
	}

	public Palette getPalette()
	{
		return book.getPalette();
	}

	// SheetWindow

	public Palette getView()
	{
		return getPalette();
	}

	public void refresh()
	{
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

	public void setSelection(int firstRow, int firstCol, int cursorRow, int cursorCol, int lastRow, int lastCol, int anchorRow, int anchorCol)
	{
		RangeSelection2 selection = getSelection();
		selection.clearAreas();
		selection.appendArea(Math.min(firstRow, lastRow), Math.min(firstCol, lastCol), Math.max(firstRow, lastRow), Math.max(firstCol, lastCol));
		selection.setAnchor(anchorRow, anchorCol);
		moveCursor(cursorRow, cursorCol);
	}

	/**
	 * Selects the block row1,col1 to row2,col2 with the cursor at cursorRow, cursorCol and the
	 * anchor at anchorRow, anchorCol, and shows the cursor unless noScroll. Returns false when the
	 * selection already was exactly that.
	 */
	public boolean selectRange(int row1, int col1, int row2, int col2, int cursorRow, int cursorCol, int anchorRow, int anchorCol, boolean noScroll)
	{
		RangeSelection2 selection = getSelection();
		CellRange block = new CellRange(row1, col1, row2, col2);
		block.normalize();
		if (selection.areaCount() == 1 && selection.areaAt(0).sameAs(block) && selection.getAnchorRow() == anchorRow
				&& selection.getAnchorColumn() == anchorCol)
			return false;
		selection.clearAreas();
		selection.includeArea(block);
		selection.setAnchor(anchorRow, anchorCol);
		if (!noScroll)
			moveCursor(cursorRow, cursorCol);
		else
			invalidateView();
		return true;
	}

	/** Scrolls so that the active cell is shown. */
	public void showActiveCell()
	{
		moveCursor(getActiveRow(), getActiveCol());
	}

	/** The selection changed: the view paints again. */
	public void repaintSelection()
	{
		invalidateView();
	}

	/** Scrolls the active pane so that the cell is shown. */
	public void moveCursor(int row, int col)
	{
		SheetOptions options = getSheetOptions();
		int pane = options.activePane;
		if (row < options.getTopRow(pane))
			options.setTopRow(pane, row);
		else if (options.bottomRow > options.getTopRow(pane) && row > options.bottomRow)
			options.setTopRow(pane, options.getTopRow(pane) + row - options.bottomRow);
		if (col < options.getLeftCol(pane))
			options.setLeftCol(pane, col);
		else if (options.rightCol > options.getLeftCol(pane) && col > options.rightCol)
			options.setLeftCol(pane, options.getLeftCol(pane) + col - options.rightCol);
		invalidateView();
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

	/** What restoreState needs to bring the view back: the sheet and its options. */
	public Object getState()
	{
		SheetOptions copy = new SheetOptions(this);
		copy.copyFrom(getSheetOptions());
		return copy;
	}

	public void restoreState(Object state)
	{
		SheetOptions saved = (SheetOptions) state;
		if (saved.sheet != null)
			setSheet(saved.sheet);
		getSheetOptions().copyFrom(saved);
		invalidateView();
	}

	/** Forgets the options of sheets the book no longer has and shows the active sheet again. */
	public void reset()
	{
		sheetOptions.clear();
		BookViewInfo info = book.viewInfo;
		int active = info == null ? 0 : Math.min(info.activeSheet, book.getSheetCount() - 1);
		sheet = (SheetImpl) book.getSheet(Math.max(0, active));
		invalidateView();
	}

	/** The book changed cells of sheet: when this view shows it, it paints again. */
	public void applyChange(Sheet changed, MultiSelection change) throws F1Exception
	{
		if (changed == sheet)
			invalidateView();
	}

	/** Shows what went wrong in the status text. */
	public void reportError(Throwable e)
	{
		setStatus(e.getMessage());
	}
}
