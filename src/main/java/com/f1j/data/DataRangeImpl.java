package com.f1j.data;

import com.f1j.data.query.DataQuery;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellPoint;
import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.ConditionalFormat;
import com.f1j.spreadsheet.DataConflictException;
import com.f1j.spreadsheet.Sheet;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.paint.RichText;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;
import com.quavivan.util.ObjConst;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

/**
 * A range of a sheet that a query fills. A refresh writes the query's rows into it from its top
 * left cell: field names first when asked for, a row number before each row when asked for, then
 * the values. The insert mode says what happens to the cells below when the result has more or
 * fewer rows than the range had: 1 cells are inserted (the cells below move down), 2 whole rows
 * are inserted, 3 the cells are overwritten; the cells the new result no longer covers are
 * cleared. The cell formatting mode 1 clears the formats of the range first; the others keep
 * them.
 */
public class DataRangeImpl extends Obj implements DataRange
{
	protected SheetImpl sheet;
	private String name;
	private final CellRange range = new CellRange();
	private DataQuery query;
	/**
	 * Defaults: insert mode 1 (cells inserted), cell formatting mode 2 (formats kept), column
	 * widths fitted.
	 */
	private short insertMode = 1;
	private short cellFormattingMode = 2;
	private boolean includeFieldNames;
	private boolean includeRowNumbers;
	private boolean adjustColWidth = true;
	private boolean resetAutoColumnWidths;
	private boolean fillDown;
	private XslDocument xsltDocument;

	// the state of a refresh being written
	private final CellRange oldArea = new CellRange();
	private int currentRow;
	private int currentCol;
	private int lastCol;
	private int rowNumber;
	private final ArrayList fieldLabels = new ArrayList();
	private StyleFormat rowFormat;
	private StyleFormat cellFormat;
	/**
	 * Three conditional formats each for rows and for cells. readConditions fills at most the
	 * length of the array.
	 */
	private final ConditionalFormat[] rowConditionals = new ConditionalFormat[3];
	private final ConditionalFormat[] cellConditionals = new ConditionalFormat[3];
	private int rowConditionalsUsed;
	private boolean writing;
	private int cellConditionalsUsed;

	public DataRangeImpl(SheetImpl sheet, String name, int row1, int col1, int row2, int col2) throws F1Exception
	{
		this.sheet = sheet;
		this.name = name;
		range.set(row1, col1, row2, col2);
		// The corners may be given in any order. The area is normalized before any use.
		range.normalize();
		currentRow = range.getRow1();
		currentCol = range.getCol1();
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Renames the range; no other range of the sheet may have the name (error 57), nor may it be
	 * blank (error 31).
	 */
	public void setName(String newName) throws F1Exception
	{
		if (newName == null)
			ObjConst.throwNullArgument();
		if (newName.trim().length() == 0)
			ObjConst.throwError((short) 31);
		DataRange other = sheet.getDataRangeCollection().find(newName);
		// Renaming to the range's own name, or changing only its case, is allowed.
		if (other != null && other != this)
			ObjConst.throwError((short) 57);
		name = newName;
	}

	public SheetImpl getSheet()
	{
		return sheet;
	}

	public BookImpl getBookImpl()
	{
		return (BookImpl) sheet.getBook();
	}

	public CellRange getRange()
	{
		return range;
	}

	public DataQuery getQuery()
	{
		return query;
	}

	/**
	 * Set by the collection when the range is given a query.
	 */
	void setQuery(DataQuery query)
	{
		this.query = query;
	}

	/**
	 * The query was edited: the range is given it again, so that it is filled the way the query
	 * now hands over its result.
	 */
	public void updateQuery(DataQuery newQuery) throws F1Exception
	{
		DataRangeCollection collection = sheet.getDataRangeCollection();
		// Detaching first means the call below is never skipped when newQuery is the current
		// query. The range is removed from the query and added again.
		collection.setDataQuery(this, null);
		collection.setDataQuery(this, newQuery);
	}

	public boolean isReportRange()
	{
		return false;
	}

	/**
	 * A range can be edited unless a refresh is being written into it.
	 */
	public boolean isEditable()
	{
		return !writing;
	}

	public XSLTDocument getXSLTDocument()
	{
		// Made on first use. copy relies on this to give the copy its own document.
		if (xsltDocument == null)
			xsltDocument = new XslDocument(getBookImpl());
		return xsltDocument;
	}

	public void move(int row, int col) throws F1Exception
	{
		move(sheet, row, col);
	}

	/**
	 * Moves the range's top left cell (and its cells) to row, col of the sheet; a range moved to
	 * another sheet goes into that sheet's collection. Returns the range in its new place.
	 */
	public DataRange move(Sheet toSheet, int row, int col) throws F1Exception
	{
		// The size is kept: an area over rows 10..14 moved to row 20 covers rows 20..24. It is
		// rejected if its end would pass MAX_ROW or MAX_COL.
		int rows = range.getRow2() - range.getRow1();
		int cols = range.getCol2() - range.getCol1();
		if (row < 0 || col < 0 || row + rows > SheetImpl.MAX_ROW || col + cols > SheetImpl.MAX_COL)
			ObjConst.throwInvalidArgument();
		SheetImpl target = (SheetImpl) toSheet;
		if (target != sheet)
		{
			DataRangeCollectionImpl from = (DataRangeCollectionImpl) sheet.getDataRangeCollection();
			DataRangeCollectionImpl to = (DataRangeCollectionImpl) target.getDataRangeCollection();
			// Detached while sheet still names the old sheet, and attached after the switch.
			from.detach(this);
			sheet = target;
			to.attach(this);
		}
		range.set(row, col, row + rows, col + cols);
		// The write position follows the area's new top left cell.
		currentRow = row;
		currentCol = col;
		return this;
	}

	/**
	 * The area runs from its first row down through the rows that hold cells in its columns, to
	 * the row before the first that holds none (at least its first row).
	 */
	public void update()
	{
		int last = range.getRow1();
		// Grows down while the next row has a cell in the range's columns. If row1 is 3 and only
		// rows 4 and 5 have cells, the area ends at 5. It never ends above row1 or past MAX_ROW.
		while (last < SheetImpl.MAX_ROW && hasCells(last + 1))
			last++;
		range.set(range.getRow1(), range.getCol1(), last, range.getCol2());
	}

	private boolean hasCells(int row)
	{
		for (int c = range.getCol1(); c <= range.getCol2(); c++)
			if (sheet.getCell(row, c) != null)
				return true;
		return false;
	}

	public short getInsertMode()
	{
		return insertMode;
	}

	public void setInsertMode(short mode)
	{
		insertMode = mode;
	}

	public short getCellFormattingMode()
	{
		return cellFormattingMode;
	}

	public void setCellFormattingMode(short mode)
	{
		cellFormattingMode = mode;
	}

	public boolean isIncludeFieldNames()
	{
		return includeFieldNames;
	}

	public void setIncludeFieldNames(boolean include)
	{
		includeFieldNames = include;
	}

	public boolean isIncludeRowNumbers()
	{
		return includeRowNumbers;
	}

	public void setIncludeRowNumbers(boolean include)
	{
		includeRowNumbers = include;
	}

	public boolean isAdjustColWidth()
	{
		return adjustColWidth;
	}

	public void setAdjustColWidth(boolean adjust)
	{
		adjustColWidth = adjust;
	}

	public void setResetAutoColumnWidthsAfterFirstRefresh(boolean reset)
	{
		resetAutoColumnWidths = reset;
	}

	public boolean isFillDownFormulasAdjacentToRange()
	{
		return fillDown;
	}

	public void setFillDownFormulasAdjacentToRange(boolean fill)
	{
		fillDown = fill;
	}

	/**
	 * Writes the range's cells as RSML: a range element with a row element per row and a cell
	 * element (value as text) per cell.
	 */
	public void exportRSML(OutputStream out) throws Exception
	{
		// The encoding must match the one the prolog declares.
		Writer writer = new OutputStreamWriter(out, "UTF-8");
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rsml>\n<range name=\"");
		// Escaped, quotes included, because the name is written inside an attribute.
		writer.write(escape(name));
		writer.write("\">\n");
		for (int r = range.getRow1(); r <= range.getRow2(); r++)
		{
			writer.write("<row>");
			for (int c = range.getCol1(); c <= range.getCol2(); c++)
			{
				String entry = sheet.getEntry(r, c);
				writer.write("<cell>");
				writer.write(escape(entry == null ? "" : entry));
				writer.write("</cell>");
			}
			writer.write("</row>\n");
		}
		writer.write("</range>\n</rsml>\n");
		// Flushed but not closed, so the caller's stream stays open.
		writer.flush();
	}

	private static String escape(String text)
	{
		StringBuffer b = new StringBuffer(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '<')
				b.append("&lt;");
			else if (c == '>')
				b.append("&gt;");
			else if (c == '&')
				b.append("&amp;");
			else if (c == '"')
				b.append("&quot;");
			else
				b.append(c);
		}
		return b.toString();
	}

	/**
	 * Design mode shows the range without the data a refresh put in: its values are cleared and
	 * its formats kept.
	 */
	public void invokeDesignMode()
	{
		try
		{
			// Mode 2 clears values and keeps formats. A failure is ignored.
			sheet.clearRange(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), (short) 2);
		}
		catch (F1Exception e)
		{
		}
	}

	// ---- writing a refresh --------------------------------------------------------------------

	public int getCurrentRow()
	{
		return currentRow;
	}

	public int getCurrentCol()
	{
		return currentCol;
	}

	/**
	 * A refresh begins: it is written from the range's top left cell.
	 */
	public void startRange() throws F1Exception
	{
		writing = true;
		// The old area is saved because range changes only in endRange. makeRoom and endRange
		// compare the rows written against it.
		oldArea.set(range);
		currentRow = range.getRow1();
		currentCol = range.getCol1();
		// Starts at the first column, so a narrower result can shrink the range.
		lastCol = currentCol;
		rowNumber = 0;
		// Only mode 1 clears formats, over the whole old area, before anything is written.
		if (cellFormattingMode == 1)
			sheet.clearRange(oldArea.getRow1(), oldArea.getCol1(), oldArea.getRow2(), oldArea.getCol2(), (short) 1);
	}

	public void startMetaData() throws F1Exception
	{
		fieldLabels.clear();
	}

	public void startFieldInfo() throws F1Exception
	{
	}

	public void setFieldLabel(String label) throws F1Exception
	{
		fieldLabels.add(label);
	}

	public void endFieldInfo() throws F1Exception
	{
	}

	/**
	 * With field names, the names take the first row.
	 */
	public void endMetaData() throws F1Exception
	{
		if (!includeFieldNames)
			return;
		makeRoom();
		// The labels start one column right when row numbers are on, lining up with the values
		// startRow writes.
		int col = range.getCol1() + (includeRowNumbers ? 1 : 0);
		for (int i = 0; i < fieldLabels.size(); i++, col++)
			sheet.setText(currentRow, col, (String) fieldLabels.get(i));
		// col - 1 is the last label column: with col1 2, row numbers and 3 labels, the labels fill
		// columns 3..5. With no labels, lastCol is unchanged.
		lastCol = Math.max(lastCol, col - 1);
		currentRow++;
	}

	public void startRow() throws F1Exception
	{
		// Room is made before the row is written. Row numbers count from 1.
		makeRoom();
		currentCol = range.getCol1();
		rowNumber++;
		if (includeRowNumbers)
			sheet.setNumber(currentRow, currentCol++, rowNumber);
	}

	/**
	 * Before a row beyond the old area is written, cells (mode 1) or rows (mode 2) are inserted
	 * for it, so that what is below the range moves down instead of being overwritten.
	 */
	private void makeRoom() throws F1Exception
	{
		// Rows within the old area are overwritten in place. Mode 3 never inserts.
		if (currentRow <= oldArea.getRow2() || insertMode == 3)
			return;
		if (insertMode == 1)
			sheet.insertRange(currentRow, oldArea.getCol1(), currentRow, Math.max(oldArea.getCol2(), lastCol), false, (short) 0, (short) 2, true, false, false, false);
		else if (insertMode == 2)
			sheet.insertRange(currentRow, 0, currentRow, SheetImpl.MAX_COL, false, (short) 0, (short) 3, true, false, false, false);
	}

	public void startCell() throws F1Exception
	{
	}

	public void setCell(String text) throws F1Exception
	{
		// Null or empty text clears the cell's value and keeps its format, rather than writing
		// empty text.
		if (text == null || text.length() == 0)
			sheet.clearRange(currentRow, currentCol, currentRow, currentCol, (short) 2);
		else
			sheet.setText(currentRow, currentCol, text);
	}

	public void setCell(double value) throws F1Exception
	{
		sheet.setNumber(currentRow, currentCol, value);
	}

	public void setCell(boolean value) throws F1Exception
	{
		sheet.setLogical(currentRow, currentCol, value);
	}

	public void setCellAsText(String text) throws F1Exception
	{
		setCell(text);
	}

	/**
	 * Puts the formula, parsed for the current cell, into it.
	 */
	public void setFormula(CellPoint2 formula) throws F1Exception
	{
		if (formula instanceof com.f1j.spreadsheet.FormulaHandle)
			sheet.setFormula(currentRow, currentCol, (com.f1j.spreadsheet.FormulaHandle) formula);
	}

	/**
	 * Puts a formula, given as text, into the current cell.
	 */
	public void setCellFormula(String formula) throws F1Exception
	{
		sheet.setFormula(currentRow, currentCol, formula);
	}

	/**
	 * Puts the text of the rich text into the current cell (its font runs are not kept).
	 */
	public void setRichText(RichText text) throws F1Exception
	{
		sheet.setText(currentRow, currentCol, text.getText());
	}

	public void endCell() throws F1Exception
	{
		// lastCol keeps the widest column written in any row.
		lastCol = Math.max(lastCol, currentCol);
		currentCol++;
	}

	public void endRow() throws F1Exception
	{
		currentRow++;
	}

	/**
	 * The refresh is written: the cells of the old area the new result does not cover are
	 * cleared, and the range takes the new area; formulas next to it are filled down when asked.
	 * With adjust column width its columns are fitted to their values, only after the first
	 * refresh when asked to reset it then.
	 */
	public void endRange() throws F1Exception
	{
		// currentRow is one past the last row written. With nothing written, lastRow is row1 - 1.
		int lastRow = currentRow - 1;
		int firstCol = range.getCol1();
		if (oldArea.getRow2() > lastRow)
		{
			// The rows the result no longer reaches lose their values and keep their formats.
			sheet.clearRange(lastRow + 1, oldArea.getCol1(), oldArea.getRow2(), oldArea.getCol2(), (short) 2);
			// insert/delete (mode 1): the cells below the range move up over the rows it lost
			if (insertMode == 1)
				sheet.shiftCells(oldArea.getRow2() + 1, oldArea.getCol1(), SheetImpl.MAX_ROW, oldArea.getCol2(), lastRow - oldArea.getRow2(), 0, false, true, true, 0);
		}
		// Columns past the new width are cleared over the rows both areas share.
		if (oldArea.getCol2() > lastCol && lastRow >= oldArea.getRow1())
			sheet.clearRange(oldArea.getRow1(), lastCol + 1, Math.min(lastRow, oldArea.getRow2()), oldArea.getCol2(), (short) 2);
		// The new area is at least one row and one column, even for an empty result.
		range.set(range.getRow1(), firstCol, Math.max(lastRow, range.getRow1()), Math.max(lastCol, firstCol));
		if (fillDown)
			fillDownFormulas(lastRow);
		if (adjustColWidth)
		{
			sheet.setColWidthAuto(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2(), true);
			// With reset, widths are fitted on this refresh only and left alone on later ones.
			if (resetAutoColumnWidths)
				adjustColWidth = false;
		}
		// The write position goes back to the top left for the next refresh.
		currentRow = range.getRow1();
		currentCol = firstCol;
		writing = false;
	}

	/**
	 * The formulas in the columns just right of the range, in its first data row, are copied down
	 * to its last row; the rows of the old area below it lose theirs.
	 */
	private void fillDownFormulas(int lastRow) throws F1Exception
	{
		// With field names, the first data row is below the names row.
		int first = range.getRow1() + (includeFieldNames ? 1 : 0);
		// The walk stops at the first column whose cell in the first data row gives a type of 0 or
		// more.
		for (int col = range.getCol2() + 1; col <= SheetImpl.MAX_COL && sheet.getType(first, col) < 0; col++)
		{
			// Nothing is copied when the result has at most one data row.
			if (lastRow > first)
				sheet.copyRange(first, first, col, col, sheet, first + 1, lastRow, col, col, (short) 7);
			// Rows the old area had below the new end lose the copied cells.
			if (oldArea.getRow2() > Math.max(lastRow, first))
				sheet.clearRange(Math.max(lastRow, first) + 1, col, oldArea.getRow2(), col, (short) 2);
		}
	}

	// ---- formats of the rows and cells written ------------------------------------------------

	public StyleFormat getRowFormat()
	{
		if (rowFormat == null)
			rowFormat = new StyleFormat(getBookImpl());
		return rowFormat;
	}

	public StyleFormat getCellFormat()
	{
		if (cellFormat == null)
			cellFormat = new StyleFormat(getBookImpl());
		return cellFormat;
	}

	public ConditionalFormat[] getRowConditionalFormats()
	{
		// Empty slots are filled with new formats, so every slot can be written into.
		// readConditions needs non-null entries.
		fillConditionals(rowConditionals);
		return rowConditionals;
	}

	public ConditionalFormat[] getCellConditionalFormats()
	{
		fillConditionals(cellConditionals);
		return cellConditionals;
	}

	private void fillConditionals(ConditionalFormat[] conditionals)
	{
		for (int i = 0; i < conditionals.length; i++)
			if (conditionals[i] == null)
				conditionals[i] = new ConditionalFormat(sheet);
	}

	public void setRowConditionalFormatUsed(int count)
	{
		// Slots past the count keep their old contents. Only the count says how many are in use.
		rowConditionalsUsed = count;
	}

	public int getRowConditionalFormatUsed()
	{
		return rowConditionalsUsed;
	}

	public void setCellConditionalFormatUsed(int count)
	{
		cellConditionalsUsed = count;
	}

	public int getCellConditionalFormatUsed()
	{
		return cellConditionalsUsed;
	}

	/**
	 * A page break above the row being written.
	 */
	public void insertRowPageBreak()
	{
		sheet.addRowPageBreak(currentRow);
	}

	public void setColCollapsed(int col, boolean collapsed) throws F1Exception
	{
		sheet.setColOutlineLevel(col, 0, 0, collapsed);
	}

	/**
	 * The rows of the range being written, for the report formatting that follows them.
	 */
	public OutputCursor getOutputCursor()
	{
		return new OutputCursor();
	}

	public class OutputCursor
	{
		private int row;
		private int col;

		/**
		 * A block of rows begins at the row being written.
		 */
		public void beginRows(int rows)
		{
			// Both start one before, so nextRow and advance step onto the first row and column.
			row = currentRow - 1;
			col = range.getCol1() - 1;
		}

		/**
		 * The next row, before its first column, with room made for it as for a row of values;
		 * the range is written on below it.
		 */
		public void nextRow() throws F1Exception
		{
			// makeRoom reads currentRow, so it is pointed at the cursor row first. Afterwards it
			// is one past, so rows written next go below.
			currentRow = ++row;
			makeRoom();
			currentRow = row + 1;
			col = range.getCol1() - 1;
		}

		/**
		 * Moves on by the number of columns.
		 */
		public void advance(int columns)
		{
			col += columns;
			// lastCol grows with the cursor, so endRange keeps those columns in the area.
			lastCol = Math.max(lastCol, col);
		}

		public int getRow()
		{
			return row;
		}

		public int getColumn()
		{
			return col;
		}

		public SheetImpl getSheet()
		{
			return sheet;
		}

		public CellPoint getOrigin()
		{
			// The arguments go column first.
			return new CellPoint(range.getCol1(), range.getRow1());
		}
	}

	// ---- inserts across data ranges -----------------------------------------------------------

	/**
	 * Checks that inserting cells over the block would not cut a data range of the sheet apart:
	 * with mode 2 the cells below the block move down, so a range that starts above the block's
	 * first row and reaches into it must lie wholly inside the block's columns or outside them;
	 * mode 3 is the same for columns. Flag 0x40 lets a range touching the block's first row or
	 * column move with it.
	 */
	public static void validateInsert(SheetImpl sheet, int row1, int col1, int row2, int col2, int mode, short flags, boolean check)
			throws DataConflictException
	{
		// With check false, nothing is checked.
		if (!check)
			return;
		DataRangeCollection ranges = sheet.getDataRangeCollection();
		for (int i = 0; i < ranges.getSize(); i++)
		{
			CellRange area = ranges.getDataRange(i).getRange();
			boolean cut;
			if (mode == 3)
			{
				// In mode 3, "across" means the range starts left of the block's first column and
				// reaches into it.
				boolean across = area.getCol1() < col1 && area.getCol2() >= col1;
				boolean partly = area.getRow1() < row1 && area.getRow2() >= row1 || area.getRow1() <= row2 && area.getRow2() > row2;
				cut = across && partly;
			}
			else
			{
				// Example for mode 2: with a block at rows 5..8, cols 3..4, a range at rows 2..10,
				// cols 1..3 starts above row 5 and reaches it. Starting at col 1, it covers col 3,
				// so it is cut.
				boolean across = area.getRow1() < row1 && area.getRow2() >= row1;
				boolean partly = area.getCol1() < col1 && area.getCol2() >= col1 || area.getCol1() <= col2 && area.getCol2() > col2;
				cut = across && partly;
			}
			// Flag 0x40 exempts a range that starts exactly at the block's first row (mode 2) or
			// first column (mode 3).
			if (cut && !((flags & 0x40) != 0 && (mode == 3 ? area.getCol1() == col1 : area.getRow1() == row1)))
				throw new DataConflictException();
		}
	}

	public Copyable clone(CopyInfo info)
	{
		try
		{
			DataRangeImpl copy = new DataRangeImpl(sheet, name, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
			// copy takes the area, options and XSLT document. The query is not copied, so the copy
			// has none.
			copy.copy(this, info);
			return copy;
		}
		catch (F1Exception e)
		{
			// Wrapped unchecked because clone declares no F1Exception.
			throw new IllegalStateException(e.getMessage());
		}
	}

	public void copy(Copyable source, CopyInfo info)
	{
		DataRangeImpl other = (DataRangeImpl) source;
		range.set(other.range);
		insertMode = other.insertMode;
		cellFormattingMode = other.cellFormattingMode;
		includeFieldNames = other.includeFieldNames;
		includeRowNumbers = other.includeRowNumbers;
		adjustColWidth = other.adjustColWidth;
		resetAutoColumnWidths = other.resetAutoColumnWidths;
		fillDown = other.fillDown;
		if (other.xsltDocument != null)
			((XslDocument) getXSLTDocument()).copy(other.xsltDocument, info);
	}
}
