package com.f1j.ss.pivot;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.TextBuffer;

/**
 * A pivot table as the sheet holds it: where it lies, the cache it summarises, its display
 * options and its auto-format settings, as read from a file or set by PivotRangeImpl.commit.
 */
public class PivotRange2
{
	private final BookImpl		book;
	private final SheetImpl		sheet;
	private PivotCache			cache;
	private final CellRange		range		= new CellRange();
	private int					rowPage;
	private int					rowBase;
	private int					colBase;
	private short				dataAxis;
	private short				dataHeader;
	private int					updateDepth;
	private int					loadState;
	private boolean				deleted;
	private boolean				needsRecalc;

	private boolean				optimized;
	private boolean				saveData;
	private boolean				storeData;
	private boolean				populated;
	private boolean				dataOnRows;
	private boolean				autoFormat;
	private boolean				retry;
	private boolean				fontFallback;
	private boolean				firstColumnHeight;
	private boolean				moneyFormat;

	private boolean				styleEnabled;
	private boolean				applyNumberFormats;
	private boolean				applyFonts;
	private int					styleIndex;
	private boolean				rowBanding;
	private boolean				firstRowFormat;
	private boolean				lastRowTotal;
	private boolean				lastRowFormat;
	private boolean				columnBanding;
	private boolean				firstColumnFormat;
	private boolean				lastColumnTotal;
	private boolean				lastColumnFormat;

	private TextBuffer			tableName;
	private TextBuffer			errorText;
	private TextBuffer			nullText;
	private TextBuffer			tagText;
	private TextBuffer			pageStyle;
	private TextBuffer			tableStyle;
	private TextBuffer			vacatedStyle;
	private final java.util.ArrayList	areas		= new java.util.ArrayList();

	/** A new pivot range on sheet with a cache of its own, added to the book's pivot group. */
	public PivotRange2(BookImpl book, SheetImpl sheet)
	{
		this(book, sheet, new PivotCache(book));
		book.getPivotGroupImpl().add(cache);
	}

	/** A pivot range on sheet that summarises a cache the book already holds. */
	public PivotRange2(BookImpl book, SheetImpl sheet, PivotCache cache)
	{
		this.book = book;
		this.sheet = sheet;
		this.cache = cache;
	}

	public BookImpl getBook()
	{
		return (book);
	}

	public BookImpl getBookImpl()
	{
		return (book);
	}

	public SheetImpl getSheet()
	{
		return (sheet);
	}

	public PivotCache getCache()
	{
		return (cache);
	}

	/** Takes the book's lock, so that the range is not changed by another thread meanwhile. */
	public void lock()
	{
		book.getLock();
	}

	public void unlock()
	{
		book.releaseLock();
	}

	/** Returns the cells the pivot table covers. */
	public CellRange getRange()
	{
		return (range);
	}

	public void setRange(int row1, int col1, int row2, int col2)
	{
		range.set(row1, col1, row2, col2);
	}

	/** Returns the first row of the data body (below the column field headers). */
	public int getStartRow()
	{
		return (rowBase);
	}

	/** Returns the first column of the data body (right of the row field headers). */
	public int getStartCol()
	{
		return (colBase);
	}

	public void setRowPage(int rowPage)
	{
		this.rowPage = rowPage;
	}

	public int getRowPage()
	{
		return (rowPage);
	}

	public void setRowBase(int rowBase)
	{
		this.rowBase = rowBase;
	}

	public void setColBase(int colBase)
	{
		this.colBase = colBase;
	}

	/** The axis the data fields are laid along: 1 rows, 2 columns. */
	public void setDataAxis(short dataAxis)
	{
		this.dataAxis = dataAxis;
	}

	public short getDataAxis()
	{
		return (dataAxis);
	}

	public void setDataHeader(short dataHeader)
	{
		this.dataHeader = dataHeader;
	}

	public short getDataHeader()
	{
		return (dataHeader);
	}

	/** Starts a batch of changes; the range is laid out again only by refresh after endUpdate. */
	public void beginUpdate()
	{
		updateDepth++;
	}

	public void endUpdate()
	{
		if (updateDepth > 0)
			updateDepth--;
	}

	public boolean isUpdating()
	{
		return (updateDepth > 0);
	}

	/** Resets the load state and the settings a table record sets, before the record is read. */
	public void reset()
	{
		loadState = 0;
		deleted = false;
		needsRecalc = false;
		range.set(0, 0, 0, 0);
		rowPage = rowBase = colBase = 0;
		tableName = errorText = nullText = tagText = pageStyle = tableStyle = vacatedStyle = null;
	}

	/** A pivot area stored with the table (a formatted part or a selection). */
	public void addArea(PivotArea area)
	{
		areas.add(area);
	}

	public int getAreaCount()
	{
		return areas.size();
	}

	public PivotArea getAreaAt(int index)
	{
		return (PivotArea) areas.get(index);
	}

	/** How many of the stored areas belong to a selection. */
	public int getSelectionCount()
	{
		int count = 0;
		for(int i = areas.size(); i-- > 0; )
			if(((PivotArea) areas.get(i)).getSelection() != null)
				count++;
		return count;
	}

	public void setLoadState(int loadState)
	{
		this.loadState = loadState;
	}

	public int getLoadState()
	{
		return (loadState);
	}

	/** A range moved to another sheet is marked deleted: the old one no longer shows. */
	public void setDeleted(boolean deleted)
	{
		this.deleted = deleted;
	}

	public boolean isDeleted()
	{
		return (deleted);
	}

	/** True while the range is shown on its sheet: not deleted and not in the middle of loading. */
	public boolean isActive()
	{
		return (!deleted && (loadState != 0 || populated));
	}

	/** True when the range cannot be worked on: deleted, or without a cache to summarise. */
	public boolean isInvalidRange()
	{
		return (deleted || (cache == null));
	}

	public void setNeedsRecalc(boolean needsRecalc)
	{
		this.needsRecalc = needsRecalc;
	}

	public boolean needsRecalc()
	{
		return (needsRecalc);
	}

	public void setOptimized(boolean v) { optimized = v; }
	public boolean isOptimized() { return (optimized); }
	public void setSaveData(boolean v) { saveData = v; }
	public boolean isSaveData() { return (saveData); }
	public void setStoreData(boolean v) { storeData = v; }
	public boolean isStoreData() { return (storeData); }
	public void setPopulated(boolean v) { populated = v; }
	public boolean isPopulated() { return (populated); }
	public void setDataOnRows(boolean v) { dataOnRows = v; }
	public boolean isDataOnRows() { return (dataOnRows); }
	public void setAutoFormat(boolean v) { autoFormat = v; }
	public boolean isAutoFormat() { return (autoFormat); }
	public void setRetry(boolean v) { retry = v; }
	public boolean isRetry() { return (retry); }
	public void setFontFallback(boolean v) { fontFallback = v; }
	public boolean isFontFallback() { return (fontFallback); }
	public void setFirstColumnHeight(boolean v) { firstColumnHeight = v; }
	public boolean isFirstColumnHeight() { return (firstColumnHeight); }
	public void setMoneyFormat(boolean v) { moneyFormat = v; }
	public boolean isMoneyFormat() { return (moneyFormat); }

	public void setStyleEnabled(boolean v) { styleEnabled = v; }
	public boolean isStyleEnabled() { return (styleEnabled); }
	public void setApplyNumberFormats(boolean v) { applyNumberFormats = v; }
	public boolean isApplyNumberFormats() { return (applyNumberFormats); }
	public void setApplyFonts(boolean v) { applyFonts = v; }
	public boolean isApplyFonts() { return (applyFonts); }
	public void setStyleIndex(int v) { styleIndex = v; }
	public int getStyleIndex() { return (styleIndex); }
	public void setRowBanding(boolean v) { rowBanding = v; }
	public boolean isRowBanding() { return (rowBanding); }
	public void setFirstRowFormat(boolean v) { firstRowFormat = v; }
	public boolean isFirstRowFormat() { return (firstRowFormat); }
	public void setLastRowTotal(boolean v) { lastRowTotal = v; }
	public boolean isLastRowTotal() { return (lastRowTotal); }
	public void setLastRowFormat(boolean v) { lastRowFormat = v; }
	public boolean isLastRowFormat() { return (lastRowFormat); }
	public void setColumnBanding(boolean v) { columnBanding = v; }
	public boolean isColumnBanding() { return (columnBanding); }
	public void setFirstColumnFormat(boolean v) { firstColumnFormat = v; }
	public boolean isFirstColumnFormat() { return (firstColumnFormat); }
	public void setLastColumnTotal(boolean v) { lastColumnTotal = v; }
	public boolean isLastColumnTotal() { return (lastColumnTotal); }
	public void setLastColumnFormat(boolean v) { lastColumnFormat = v; }
	public boolean isLastColumnFormat() { return (lastColumnFormat); }

	public void setTableName(TextBuffer v) { tableName = v; }
	public TextBuffer getTableName() { return (tableName); }
	public void setErrorText(TextBuffer v) { errorText = v; }
	public TextBuffer getErrorText() { return (errorText); }
	public void setNullText(TextBuffer v) { nullText = v; }
	public TextBuffer getNullText() { return (nullText); }
	public void setTagText(TextBuffer v) { tagText = v; }
	public TextBuffer getTagText() { return (tagText); }
	public void setPageStyle(TextBuffer v) { pageStyle = v; }
	public TextBuffer getPageStyle() { return (pageStyle); }
	public void setTableStyle(TextBuffer v) { tableStyle = v; }
	public TextBuffer getTableStyle() { return (tableStyle); }
	public void setVacatedStyle(TextBuffer v) { vacatedStyle = v; }
	public TextBuffer getVacatedStyle() { return (vacatedStyle); }
}
