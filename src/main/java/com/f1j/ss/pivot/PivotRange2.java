package com.f1j.ss.pivot;

import com.f1j.calc.Operand;
import com.f1j.data.query.DataQuery;
import com.f1j.spreadsheet.AreaRef;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.CellRecord;
import com.f1j.spreadsheet.ExternLink;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CellValue;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;

import java.util.ArrayList;

/**
 * A pivot table as the sheet holds it: where it lies, the cache it summarises, its display
 * options and its auto-format settings, as read from a file or set by PivotRangeImpl.commit.
 */
public class PivotRange2 extends com.quavivan.util.Obj
{
	private final BookImpl		book;
	private final SheetImpl		sheet;
	private PivotCache			cache;
	private final CellRange		range		= new AreaRef();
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

	/** Starts a batch of changes; update does nothing until the matching endUpdate. */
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

	// ---- fields, areas and axes ----------------------------------------------------------------

	private final ArrayList			fields			= new ArrayList();
	private final PivotFieldList	rowFields		= new PivotFieldList();
	private final PivotFieldList	columnFields	= new PivotFieldList();
	private final PivotFieldList	dataFieldCells	= new PivotFieldList();
	private final TextBuffer		dataCaption		= new TextBuffer();
	private final PivotDataItemList	dataItems		= new PivotDataItemList(this, dataCaption);
	private final DataFieldList		dataFields		= new DataFieldList(dataItems);
	private final PivotField		rowAxis			= new PivotField(this, (short) 1);
	private final PivotField		columnAxis		= new PivotField(this, (short) 2);
	private final FieldArea			pageFieldArea	= new FieldArea(this, (short) 3);
	private final PivotField		dataArea		= new PivotField(this, (short) 4);
	private final PivotLayout		layout			= new PivotLayout(this);
	private final PivotFilter		filter			= new PivotFilter();
	private SheetImpl				sourceSheet;
	private DataQuery				query;
	private final AreaRef			sourceArea		= new AreaRef();
	private int						fieldRow;
	private int						fieldColumn;
	private boolean					rowGrandTotal	= true;
	private boolean					columnGrandTotal	= true;
	private boolean					mergedLabels;
	private boolean					drillDown		= true;
	private boolean					acrossPageLayout;
	private boolean					repeatLabels;
	private boolean					printedTitles;
	private boolean					preserveFormatting	= true;
	private boolean					subtotalHiddenPageItems;
	private boolean					alwaysDisplayItems;
	private PivotRange.EAutoFormat	autoFormatType	= PivotRange.EAutoFormat.eNone;
	private transient PivotRangeHandle	handle;

	/** Adds the field at index (its position in the file), with its name or null. */
	public PivotCell createField(int index, int subtotals, TextBuffer name)
	{
		PivotCell field = new PivotCell(this, index, name);
		fields.add(field);
		return (field);
	}

	public int getFieldCount()
	{
		return (fields.size());
	}

	public PivotCell getField(int index)
	{
		return ((PivotCell) fields.get(index));
	}

	/** The fields of the table, as the cell scanner and the item filters go through them. */
	public PivotEntryList getCells()
	{
		return (new PivotEntryList(this, fields));
	}

	/** The fields laid along an axis (1 rows, 2 columns). */
	public PivotEntryList getEntries(short axis)
	{
		PivotField a = getField(axis);
		ArrayList list = new ArrayList();
		for (int i = 0; i < a.getFieldCount(); i++)
			list.add(a.getField(i));
		return (new PivotEntryList(this, list));
	}

	/** The axis 1 (rows), 2 (columns), else the data area (its labels). */
	public PivotField getField(short axis)
	{
		return (axis == 1 ? rowAxis : axis == 2 ? columnAxis : dataArea);
	}

	public PivotField getRowArea()
	{
		return (rowAxis);
	}

	public PivotField getColumnArea()
	{
		return (columnAxis);
	}

	public PivotFieldList getRowFields()
	{
		return (rowFields);
	}

	public PivotFieldList getColumnFields()
	{
		return (columnFields);
	}

	/** The fields the file lists with their page items: the page fields. */
	public PivotFieldList getDataFieldCells()
	{
		return (dataFieldCells);
	}

	public PivotDataItemList getDataItems()
	{
		return (dataItems);
	}

	public DataFieldList getDataFields()
	{
		return (dataFields);
	}

	/** The data fields, in the order they are numbered in. */
	public PivotDataItemList getIndexer()
	{
		return (dataItems);
	}

	/** The data pseudo-field. */
	public SummaryPivotField getDataField()
	{
		return (dataItems.getDataField());
	}

	/** The caption of the data pseudo-field. */
	public TextBuffer getDataCaption()
	{
		return (dataCaption);
	}

	public FieldArea getRowFieldArea()
	{
		return (rowAxis);
	}

	public FieldArea getColumnFieldArea()
	{
		return (columnAxis);
	}

	public FieldArea getPageFieldArea()
	{
		return (pageFieldArea);
	}

	public PivotField getDataArea()
	{
		return (dataArea);
	}

	/** The area of a type: 1 rows, 2 columns, 3 page, 4 data; null for another type. */
	public FieldArea findArea(short type)
	{
		switch (type)
		{
		case 1:
			return (rowAxis);
		case 2:
			return (columnAxis);
		case 3:
			return (pageFieldArea);
		case 4:
			return (dataArea);
		default:
			return (null);
		}
	}

	/**
	 * Places the data fields and the page fields the file gave (the axes got theirs as it was read;
	 * the page fields are those of the page item list, getDataFieldCells).
	 */
	public void buildFieldLists()
	{
		for (int i = 0; i < dataItems.size(); i++)
			dataArea.moveField(dataArea, dataItems.getEntry(i), -1);
		for (int i = 0; i < dataFieldCells.size(); i++)
			if (dataFieldCells.get(i).getArea() == null)
				pageFieldArea.moveField(pageFieldArea, dataFieldCells.get(i), -1);
	}

	/** Row and column of the field header cells, as the table record gives them. */
	public void setFieldColumn(int fieldRow, int fieldColumn)
	{
		this.fieldRow = fieldRow;
		this.fieldColumn = fieldColumn;
	}

	public int getFieldRow()
	{
		return (fieldRow);
	}

	public int getFieldColumn()
	{
		return (fieldColumn);
	}

	public PivotFilter getFilter()
	{
		return (filter);
	}

	public Group getGroup()
	{
		return (book.getGroup());
	}

	public Group getSheetData()
	{
		return (book.getGroup());
	}

	// ---- options the layout reads, and those only a definition shows ------------------------

	public void setWantRowGrandTotal(boolean want)
	{
		rowGrandTotal = want;
	}

	public boolean wantsRowGrandTotal()
	{
		return (rowGrandTotal);
	}

	public void setWantColumnGrandTotal(boolean want)
	{
		columnGrandTotal = want;
	}

	public boolean wantsColumnGrandTotal()
	{
		return (columnGrandTotal);
	}

	public void setMergedLabels(boolean merged)
	{
		mergedLabels = merged;
	}

	public boolean isMergedLabels()
	{
		return (mergedLabels);
	}

	public void setDrillDownEnabled(boolean enabled)
	{
		drillDown = enabled;
	}

	public boolean isDrillDownEnabled()
	{
		return (drillDown);
	}

	public void setAcrossPageLayout(boolean v) { acrossPageLayout = v; }
	public boolean isAcrossPageLayout() { return (acrossPageLayout); }
	public void setRepeatLabels(boolean v) { repeatLabels = v; }
	public boolean isRepeatLabels() { return (repeatLabels); }
	public void setPrintedTitles(boolean v) { printedTitles = v; }
	public boolean isPrintedTitles() { return (printedTitles); }
	public void setPreserveFormatting(boolean v) { preserveFormatting = v; }
	public boolean isPreserveFormatting() { return (preserveFormatting); }
	public void setSubtotalHiddenPageItems(boolean v) { subtotalHiddenPageItems = v; }
	public boolean isSubtotalHiddenPageItems() { return (subtotalHiddenPageItems); }
	public void setAlwaysDisplayItems(boolean v) { alwaysDisplayItems = v; }
	public boolean isAlwaysDisplayItems() { return (alwaysDisplayItems); }

	/** The auto-format chosen for the table. */
	public void setAutoFormatType(PivotRange.EAutoFormat type)
	{
		autoFormatType = type;
		setAutoFormat(type != PivotRange.EAutoFormat.eNone);
	}

	public PivotRange.EAutoFormat getAutoFormatType()
	{
		return (autoFormatType);
	}

	/** The public handle of the table; made once and kept. */
	public PivotRange toPivotRange()
	{
		if (handle == null)
			handle = new PivotRangeHandle(this);
		return (handle);
	}

	// ---- source, refresh and layout -------------------------------------------------------------

	/** The list the table summarises: its first row holds the field names, the rows below the records. */
	public void setSource(SheetImpl sheet, CellRange area)
	{
		query = null;
		sourceSheet = sheet;
		sourceArea.set(area);
	}

	/**
	 * Cells of a sheet in the block moved by the offsets: the table and its list follow them when
	 * they lie in the block; rows or columns inserted (deleted) inside the list grow (shrink) it.
	 */
	public void shift(SheetImpl moved, CellRange block, int rowOffset, int colOffset)
	{
		int at = block.getRow1() + Math.min(rowOffset, 0);
		if (sourceSheet == moved && rowOffset != 0 && block.getCol1() <= sourceArea.getCol1() && block.getCol2() >= sourceArea.getCol2() && at > sourceArea.getRow1() && at <= sourceArea.getRow2())
			sourceArea.setRow2(Math.max(sourceArea.getRow2(), block.getRow1() - 1) + rowOffset);
		at = block.getCol1() + Math.min(colOffset, 0);
		if (sourceSheet == moved && colOffset != 0 && block.getRow1() <= sourceArea.getRow1() && block.getRow2() >= sourceArea.getRow2() && at > sourceArea.getCol1() && at <= sourceArea.getCol2())
			sourceArea.setCol2(Math.max(sourceArea.getCol2(), block.getCol1() - 1) + colOffset);
		if (sheet == moved && block.contains(range))
		{
			range.set(range.getRow1() + rowOffset, range.getCol1() + colOffset, range.getRow2() + rowOffset, range.getCol2() + colOffset);
			rowBase += rowOffset;
			colBase += colOffset;
		}
		if (sourceSheet == moved && block.contains(sourceArea))
			sourceArea.set(sourceArea.getRow1() + rowOffset, sourceArea.getCol1() + colOffset, sourceArea.getRow2() + rowOffset, sourceArea.getCol2() + colOffset);
	}

	/** The external query the table summarises, in place of a list. */
	public void setSource(DataQuery query)
	{
		this.query = query;
		sourceSheet = null;
	}

	public DataQuery getQuery()
	{
		return (query);
	}

	public SheetImpl getSourceSheet()
	{
		return (sourceSheet);
	}

	public AreaRef getSourceRange()
	{
		return (sourceArea);
	}

	/**
	 * Reads the source into the cache: one cache field per column of the list (or field of the
	 * query), one record per row.
	 */
	private void loadCache() throws F1Exception
	{
		if (cache == null)
			cache = new PivotCache(book);
		QueryRecords rows = query == null ? null : QueryRecords.read(query, sheet);
		int row1 = sourceArea.getRow1();
		int col1 = sourceArea.getCol1();
		int columns = rows != null ? rows.names.length : sourceArea.getCol2() - col1 + 1;
		for (int c = 0; c < columns; c++)
		{
			CacheField field;
			if (sourceIndex(c) >= 0)
			{
				field = cache.getField(sourceIndex(c));
				field.clear();
			} else
			{
				field = new CacheField(cache.getFieldCount(), false);
				cache.addField(field);
			}
			field.setName(rows != null ? rows.names[c] : sourceSheet.getText(row1, col1 + c));
			for (int r = 0; rows != null && r < rows.records.size(); r++)
				field.addRecord(((CacheValue[]) rows.records.get(r))[c]);
			for (int r = row1 + 1; rows == null && r <= sourceArea.getRow2(); r++)
				field.addRecord(valueOf(sourceSheet.getCell(r, col1 + c)));
		}
		for (int c = 0; c < columns; c++)
		{
			if (fieldOf(sourceIndex(c)) != null)
				continue;
			PivotCell field = createField(fields.size(), 0, new TextBuffer(cache.getField(sourceIndex(c)).getName()));
			field.setCachePosition(sourceIndex(c));
			field.setDragToRow(true);
			field.setDragToColumn(true);
			field.setDragToPage(true);
			field.setDragToHide(true);
		}
		for (int c = 0; c < columns && rows == null && sourceArea.getRow2() > row1; c++)
		{
			CellRecord first = sourceSheet.getCell(row1 + 1, col1 + c);
			PivotCell field = fieldOf(sourceIndex(c));
			field.setDateField(first != null && first.format != null && first.format.numberFormat != null && first.format.numberFormat.isDateFormat());
			if (field.isDateField())
				field.setNumberFormat(sourceSheet.getFormat(first.format.numberFormatIndex));
		}
	}

	/** The cache index of the c-th field read from the source (calculated fields skipped), or -1. */
	private int sourceIndex(int c)
	{
		for (int i = 0; i < cache.getFieldCount(); i++)
			if (!(cache.getField(i) instanceof CalculatedField) && c-- == 0)
				return (i);
		return (-1);
	}

	/** The field of the table showing the cache field at position, or null. */
	private PivotCell fieldOf(int position)
	{
		for (int i = 0; i < fields.size(); i++)
			if (getField(i).getCachePosition() == position)
				return (getField(i));
		return (null);
	}

	private static CacheValue valueOf(CellRecord cell)
	{
		if (cell == null || cell.isEmpty())
			return (BlankValue.BLANK);
		if (cell.isText())
			return (new TextValue(cell.text.toString()));
		if (cell.isError())
			return (new ErrorValue((int) cell.getNumber()));
		if (cell.isLogical())
			return (new LongValue(cell.isNonZero() ? 1 : 0));
		return (new DoubleValue(cell.getNumber()));
	}

	/** Reads the source again and lays the table out anew. */
	public void refresh() throws F1Exception
	{
		if (sourceSheet != null || query != null)
			loadCache();
		update();
	}

	/** Lays the table out from the cache as it is (after a field was moved, hidden, ...). */
	public void update()
	{
		if (isUpdating() || cache == null)
			return;
		for (int i = 0; i < fields.size(); i++)
			getField(i).update();
		layout.compute();
		try
		{
			layout.write();
		} catch (F1Exception e)
		{
			setNeedsRecalc(true);
		}
	}

	// ---- calculated fields -----------------------------------------------------------------------

	private final ArrayList		calculatedFields	= new ArrayList();

	/**
	 * Parses the formula of a calculated field (a leading '=' is allowed): the names of the
	 * cache's fields in it become its references.
	 */
	CalculatedFieldFormula parseFormula(String text, BasicLocaleInfo locale) throws F1Exception
	{
		FormulaContext context = new FormulaContext();
		context.bind(cache);
		String body = text != null && text.startsWith("=") ? text.substring(1) : text;
		CellPoint2 expression = book.getFormulaEngine().parse(new TextBuffer(body), book, context, null, locale);
		return (new CalculatedFieldFormula(expression, context.getReferences()));
	}

	/** Adds a calculated field: a cache field the formula computes, and the field of the table showing it. */
	public PivotCell addCalculatedField(String name, String formula, BasicLocaleInfo locale) throws F1Exception
	{
		CalculatedField cacheField = new CalculatedField(cache.getFieldCount(), name, parseFormula(formula, locale));
		cache.addField(cacheField);
		PivotCell field = createField(fields.size(), 0, new TextBuffer(name));
		field.setCachePosition(cacheField.getNewIndex());
		field.setCalculated(true);
		field.setFormulaText(formula);
		calculatedFields.add(field);
		return (field);
	}

	/** The calculated fields, in the order of the formula list. */
	public ArrayList getCalculatedFields()
	{
		return (calculatedFields);
	}

	/** Takes a calculated field out of the table (and its data fields with it). */
	public void deleteCalculatedField(PivotCell field)
	{
		for (int i = dataItems.size(); i-- > 0;)
			if (dataItems.getEntry(i).getSource() == field)
			{
				dataArea.removeField(dataItems.getEntry(i));
				dataItems.remove(dataItems.getEntry(i));
			}
		calculatedFields.remove(field);
		fields.remove(field);
		field.markDeleted();
		update();
	}

	/** The options of the range, as a definition of it would show them. */
	public PivotRangeOptionsImpl getOptions()
	{
		PivotRangeOptionsImpl options = new PivotRangeOptionsImpl(null);
		options.initFrom(this);
		return (options);
	}

	private FormulaContext			freeContext;

	/** A formula context for an evaluation; release it when done. */
	public FormulaContext acquireFormulaContext(boolean values, boolean items, boolean fields, boolean errors)
	{
		FormulaContext context = freeContext != null ? freeContext : new FormulaContext();
		freeContext = null;
		context.clear();
		return (context);
	}

	public void releaseFormulaContext(FormulaContext context)
	{
		freeContext = context;
	}

	public PivotLayout getLayout()
	{
		return (layout);
	}

	/** Marks the range valid or not, from its fields and its cells. */
	public void validate()
	{
		for (int i = 0; i < fields.size(); i++)
			if (getField(i).isDeleted2())
				getField(i).setArea(null);
	}

	/**
	 * After a file is read: the fields get their items and the table its state; a table over a
	 * list of the book (its cache's reference to cells) or over a query is laid out from it again.
	 */
	public void finishLoading() throws F1Exception
	{
		for (int i = 0; i < fields.size(); i++)
			getField(i).finishLoad();
		setLoadState(2);
		ExternLink link = cache.getDataSource() instanceof ExternLink ? (ExternLink) cache.getDataSource() : null;
		SheetImpl list = link == null || link.getSheetName() == null ? null : book.findSheet(link.getSheetName());
		if (list != null)
		{
			setSource(list, link.getArea());
			refresh();
		}
		else if (cache.getDataSource() instanceof F1DataSource && book.getDataSourceCollectionImpl().findSource(((F1DataSource) cache.getDataSource()).getApplicationName()) != null) // a query: the name of its source, then its own
		{
			F1DataSource data = (F1DataSource) cache.getDataSource();
			setSource(book.getDataSourceCollectionImpl().findSource(data.getApplicationName()).getDataQueryCollection().find(data.getDataName()));
			refresh();
		}
	}

	/** Takes the source, settings and field placement of another range. */
	public void copy(PivotRange2 from, BookCopyOptions options)
	{
		cache = from.cache;
		sourceSheet = from.sourceSheet;
		query = from.query;
		sourceArea.set(from.sourceArea);
		rowGrandTotal = from.rowGrandTotal;
		columnGrandTotal = from.columnGrandTotal;
		mergedLabels = from.mergedLabels;
		tableName = from.tableName == null ? null : new TextBuffer(from.tableName);
		for (int i = 0; i < from.getFieldCount(); i++)
		{
			PivotCell source = from.getField(i);
			PivotCell field = createField(i, 0, source.getLabel());
			field.setCachePosition(source.getCachePosition());
			field.setDragToRow(true);
			field.setDragToColumn(true);
			field.setDragToPage(true);
			field.setDragToHide(true);
			field.setSubtotalType(source.getSubtotalType());
			field.setPageItem(source.getPageItem());
		}
		for (short type = 1; type <= 3; type++)
		{
			FieldArea sourceArea = from.findArea(type);
			FieldArea area = findArea(type);
			for (int i = 0; i < sourceArea.getCount(); i++)
				if (sourceArea.getField(i) instanceof PivotCell)
					area.addField(getField(((PivotCell) sourceArea.getField(i)).getIndex()));
		}
		for (int i = 0; i < from.dataItems.size(); i++)
		{
			SummaryField source = from.dataItems.getEntry(i);
			SummaryField item = dataItems.addDataItem(getField(source.getSource().getIndex()), source.getPivotRef(), source.getFunction(), source.getLabel());
			dataArea.moveField(dataArea, item, -1);
		}
	}

	// ---- lookups: GETPIVOTDATA and the cell locator -------------------------------------------

	/** The grand total of a data field (GETPIVOTDATA with no field/item pairs); null if there is no such data field or no record. */
	public CellValue getData(TextBuffer dataField, Operand target)
	{
		return (getFilteredData(0, dataField, null, null));
	}

	/**
	 * The summary of a data field over the records with the given items of the given fields
	 * (count pairs); null when the data field, a field or an item is not in the table, or no
	 * record has those items.
	 */
	public CellValue getFilteredData(int count, TextBuffer dataField, TextBuffer[] fieldNames, CellValue[] items)
	{
		SummaryField data = layout.findDataField(dataField.toString());
		if (data == null)
			return (null);
		PivotCell[] pairFields = new PivotCell[count];
		int[] pairItems = new int[count];
		for (int i = 0; i < count; i++)
		{
			pairFields[i] = layout.findField(fieldNames[i].toString());
			if (pairFields[i] == null)
				return (null);
			pairItems[i] = indexOfItem(pairFields[i], items[i]);
			if (pairItems[i] < 0)
				return (null);
		}
		double value = layout.getData(data, pairFields, pairItems);
		if (Double.isNaN(value))
			return (null);
		CellValue result = new CellValue();
		PivotLayout.store(result, value);
		return (result);
	}

	private int indexOfItem(PivotCell field, CellValue value)
	{
		CacheField cacheField = field.getCacheField();
		for (int i = 0; cacheField != null && i < cacheField.getCacheItemCount(); i++)
		{
			CacheValue item = cacheField.getCacheItem(i).getValue();
			TextBuffer name = new TextBuffer(item.toString());
			if (item instanceof DoubleValue)
				PivotItemBase.appendNumber(field.getLocale(), name = new TextBuffer(), item.getNumber());
			if (value.isText() ? (item instanceof TextValue || item instanceof DoubleValue) && name.toString().equalsIgnoreCase(value.text.toString())
					: value.isNumber() && (item instanceof DoubleValue || item instanceof LongValue) && item.getNumber() == value.getNumber())
				return (i);
		}
		for (int c = 0; value.isText() && c < field.getCalculatedCount(); c++)
		{
			if (field.getCalculatedItem2(c).getText().toString().equalsIgnoreCase(value.text.toString()))
				return (field.calculatedKey(c));
		}
		return (-1);
	}

	/** A locator that tells which data field and field items lead to a cell of the table. */
	public PivotCellInfo getDataLocator()
	{
		return (new PivotCellInfo(this));
	}

	/** The item labels of both axes, for outlining them in the view. */
	public int getItemCount()
	{
		return (rowAxis.getRanges().size() + columnAxis.getRanges().size());
	}

	public PivotSubField getItem(int index)
	{
		int rows = rowAxis.getRanges().size();
		return (index < rows ? rowAxis.getSubField(index) : columnAxis.getSubField(index - rows));
	}
}
