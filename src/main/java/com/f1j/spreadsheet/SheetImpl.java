package com.f1j.spreadsheet;

import com.f1j.ss.filter.AutoFilter;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.IndexObj;
import com.quavivan.util.Obj;
import com.quavivan.util.ObjConst;
import com.quavivan.util.TextBuffer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One sheet of a book: its cells (row by row), the sizes, formats, outline levels and hidden
 * states of its rows and columns (as runs), merged areas, custom heading labels, protection, page
 * breaks and print switches, and its view options.
 */
public class SheetImpl extends Obj implements Sheet
{
	public static final int MAX_ROW = CellRange.MAX_ROW;
	public static final int MAX_COL = CellRange.MAX_COL;
	/** Default row height in twips and default column width in 1/256 of a character. */
	static final int DEFAULT_ROW_HEIGHT = 255;
	static final int DEFAULT_COL_WIDTH = 9 * 256;

	public BookImpl book;
	public int index;
	public boolean noRecalc;
	/** 0 visible, 1 hidden, 2 very hidden. */
	public short visibility;
	String name;
	short sheetType;
	boolean lotusEvaluation;
	boolean pageLayout;
	boolean modified;

	/** Row and column runs: sizes, formats, outline levels, hidden and collapsed states. */
	public FormatRunList rows;
	public FormatRunList columns;
	public CellFormatState rowFormat;
	public CellFormatState columnFormat;
	public CellFormatState sheetFormat;

	private CellRecordArray[] cellRows = new CellRecordArray[16];
	private int lastRow = -1;
	/** Text criteria and lookups on the sheet must match the whole text. */
	public boolean exactMatch;
	/** Sheet statistics (info types 6 and 9) also take logical and text cells. */
	public boolean includeNonNumeric;

	private final ArrayList mergedAreas = new ArrayList();
	private final ArrayList hyperlinks = new ArrayList();
	private final ArrayList arrayRanges = new ArrayList();
	private final ArrayList conditionalLists = new ArrayList();
	private final ArrayList pivotRanges = new ArrayList();
	private final HashMap rowLabels = new HashMap();
	private final HashMap colLabels = new HashMap();
	private String topLeftText;

	public final SheetPrintSettings printSettings = new SheetPrintSettings();
	final SheetPrintFlags printOptions = new SheetPrintFlags();
	final PageSetup pageSetup = new PageSetup();
	final com.f1j.ss.filter.FilterSettings filterSettings = new com.f1j.ss.filter.FilterSettings(this);
	SheetOptions viewInfo;

	int headerWidth = 4 * 256;
	int headerHeight = DEFAULT_ROW_HEIGHT;

	boolean protectedFlag;
	int protectionFlags;
	short passwordHash;

	public SheetImpl()
	{
	}

	public SheetImpl(BookImpl book, int index, boolean noRecalc)
	{
		this.book = book;
		this.index = index;
		this.noRecalc = noRecalc;
	}

	/** The index entry formulas use to refer to a sheet of book. */
	public static IndexObj newIndex(BookImpl book)
	{
		return new SheetIndex(book, -1);
	}

	public static SheetImpl fromSheet(Sheet sheet)
	{
		return (SheetImpl) sheet;
	}

	public Sheet asSheet()
	{
		return this;
	}

	/**
	 * Starts the sheet empty: named "Sheet" and its number, default row heights and column widths,
	 * no cells, no merged areas. With reset the old contents are dropped first.
	 */
	public void initialize(boolean reset)
	{
		if (reset || rows == null)
		{
			cellRows = new CellRecordArray[16];
			lastRow = -1;
			mergedAreas.clear();
			rowLabels.clear();
			colLabels.clear();
			topLeftText = null;
		}
		if (name == null)
			name = "Sheet" + (index + 1);
		rows = new FormatRunList(this, true);
		rows.init(MAX_ROW, DEFAULT_ROW_HEIGHT, 0, false);
		columns = new FormatRunList(this, false);
		columns.init(MAX_COL, DEFAULT_COL_WIDTH, 0, false);
		modified = false;
	}

	public Book getBook()
	{
		return book;
	}

	public int getSheetNumber()
	{
		return index;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * A sheet name has 1 to 31 characters, none of : \ / ? * [ ], and no other sheet of the book
	 * has it (case ignored).
	 */
	public void setName(String name) throws F1Exception
	{
		if (name == null || name.length() == 0 || name.length() > 31)
			ObjConst.throwError((short) 2);
		for (int i = 0; i < name.length(); i++)
			if (":\\/?*[]".indexOf(name.charAt(i)) >= 0)
				ObjConst.throwError((short) 2);
		SheetImpl other = book == null ? null : book.findSheet(name);
		if (other != null && other != this)
			ObjConst.throwError((short) 50);
		this.name = name;
		touch();
	}

	public boolean isNamed(String text)
	{
		return name != null && name.equalsIgnoreCase(text);
	}

	public boolean isModified()
	{
		return modified;
	}

	public void markModified()
	{
		modified = true;
	}

	void touch()
	{
		modified = true;
		if (book != null)
			book.touch(false);
	}

	public boolean isLotusEvaluation()
	{
		return lotusEvaluation;
	}

	public void setLotusEvaluation(boolean isLotus)
	{
		lotusEvaluation = isLotus;
	}

	public short getSheetType()
	{
		return sheetType;
	}

	public void setSheetType(short sheetType)
	{
		this.sheetType = sheetType;
	}

	public short getHiddenState()
	{
		return visibility;
	}

	public void setHiddenState(short state) throws F1Exception
	{
		if (state < 0 || state > 2)
			ObjConst.throwError((short) 2);
		visibility = state;
		touch();
	}

	public boolean isPageLayout()
	{
		return pageLayout;
	}

	// Protection

	public int getProtectionFlags()
	{
		return protectionFlags;
	}

	public boolean isProtected()
	{
		return protectedFlag;
	}

	public boolean isEnableProtection()
	{
		return protectedFlag;
	}

	public void setEnableProtection(boolean enable)
	{
		protectedFlag = enable;
	}

	public boolean isPasswordProtected()
	{
		return passwordHash != 0;
	}

	/** True when the action (a bit of the protection flags) may be done on the sheet. */
	public boolean isAllowed(int access)
	{
		return !protectedFlag || (protectionFlags & access) != 0;
	}

	public boolean isEditable()
	{
		return !protectedFlag;
	}

	// Headings

	/** The label of a column: A..Z, AA..ZZ, AAA... unless a label was set. */
	public static String columnName(int col)
	{
		StringBuffer sb = new StringBuffer();
		for (int n = col + 1; n > 0; n = (n - 1) / 26)
			sb.insert(0, (char) ('A' + (n - 1) % 26));
		return sb.toString();
	}

	public String getRowText(int row)
	{
		String text = (String) rowLabels.get(Integer.valueOf(row));
		return text != null ? text : Integer.toString(row + 1);
	}

	public String getColText(int col)
	{
		String text = (String) colLabels.get(Integer.valueOf(col));
		return text != null ? text : columnName(col);
	}

	/** A null or empty label restores the default. */
	public void setRowText(int row, String label) throws F1Exception
	{
		checkRow(row);
		if (label == null || label.length() == 0)
			rowLabels.remove(Integer.valueOf(row));
		else
			rowLabels.put(Integer.valueOf(row), label);
		touch();
	}

	public void setColText(int col, String label) throws F1Exception
	{
		checkCol(col);
		if (label == null || label.length() == 0)
			colLabels.remove(Integer.valueOf(col));
		else
			colLabels.put(Integer.valueOf(col), label);
		touch();
	}

	public String getTopLeftText()
	{
		return topLeftText == null ? "" : topLeftText;
	}

	public void setTopLeftText(String topLeftText)
	{
		this.topLeftText = topLeftText;
		touch();
	}

	public int getHeaderWidth()
	{
		return headerWidth;
	}

	public int getHeaderHeight()
	{
		return headerHeight;
	}

	static void checkRow(int row) throws F1Exception
	{
		if (row < 0 || row > MAX_ROW)
			ObjConst.throwError((short) 2);
	}

	static void checkCol(int col) throws F1Exception
	{
		if (col < 0 || col > MAX_COL)
			ObjConst.throwError((short) 2);
	}

	// Cells

	/** The cell rows of the sheet by row index (null where a row has no cells). */
	public CellRecordArray[] getCellRows()
	{
		return cellRows;
	}

	/** The cells of a row, or null when the row has none. */
	public CellRecordArray getRowCells(int row)
	{
		return row >= 0 && row < cellRows.length ? cellRows[row] : null;
	}

	public CellRecord getCell(int row, int col)
	{
		CellRecordArray cells = getRowCells(row);
		return cells == null ? null : cells.getCell(col);
	}

	/** The cell at row, col, made when there is none. */
	CellRecord ensureCell(int row, int col)
	{
		if (row >= cellRows.length)
		{
			int n = cellRows.length;
			while (n <= row)
				n *= 2;
			CellRecordArray[] tmp = new CellRecordArray[Math.min(n, MAX_ROW + 1)];
			System.arraycopy(cellRows, 0, tmp, 0, cellRows.length);
			cellRows = tmp;
		}
		CellRecordArray cells = cellRows[row];
		if (cells == null)
			cells = cellRows[row] = new CellRecordArray();
		cells.ensureCellSlot(col);
		CellRecord cell = cells.getCell(col);
		if (cell == null)
		{
			cell = new CellRecord(this, getRangeAt(row, col, 1));
			cells.setCell(col, cell);
		}
		if (row > lastRow)
			lastRow = row;
		return cell;
	}

	/** Puts cell at row, col in place of what was there. */
	void storeCell(int row, int col, CellRecord cell)
	{
		ensureCell(row, col);
		cellRows[row].setCell(col, cell);
	}

	void removeCell(int row, int col)
	{
		CellRecordArray cells = getRowCells(row);
		if (cells != null && col < cells.getAllocated())
			cells.setCell(col, null);
	}

	/**
	 * The format an empty cell shows: the row's format where the row has one of its own, else the
	 * column's, else the book's default. With typeFlag 0 only the book's default is used.
	 */
	public CellFormatState getRangeAt(int row, int col, int typeFlag)
	{
		CellFormatState deflt = book == null ? null : book.getDefaultFormat();
		if ((typeFlag & 1) != 0)
		{
			if (rows != null)
			{
				CellFormatState f = rows.findRun(row).format;
				if (f != null && f != deflt)
					return f;
			}
			if (columns != null)
			{
				CellFormatState f = columns.findRun(col).format;
				if (f != null && f != deflt)
					return f;
			}
		}
		return deflt;
	}

	public CellFormatState getRangeForCell(CellRecord cell, int row, int col, int typeFlag)
	{
		return cell != null && cell.format != null ? cell.format : getRangeAt(row, col, typeFlag);
	}

	public short getType(int row, int col)
	{
		CellRecord cell = getCell(row, col);
		if (cell == null)
			return 0;
		return cell.isFormula() ? (short) -cell.getType() : cell.getType();
	}

	public double getNumber(int row, int col)
	{
		CellRecord cell = getCell(row, col);
		return cell == null || cell.isText() ? 0 : cell.getNumber();
	}

	public boolean getLogical(int row, int col) throws F1Exception
	{
		CellRecord cell = getCell(row, col);
		return cell != null && cell.isNonZero() && !cell.isText() && !cell.isError();
	}

	/** The value as text: text as it is, other values in their plain form. */
	public String getText(int row, int col)
	{
		CellRecord cell = getCell(row, col);
		if (cell == null || cell.isEmpty())
			return "";
		TextBuffer text = new TextBuffer();
		cell.formatTo(text, book.getGroup());
		return text.toString();
	}

	public void setText(int row, int col, String text) throws F1Exception
	{
		checkRow(row);
		checkCol(col);
		CellRecord cell = plainCell(row, col);
		if (text == null || text.length() == 0)
			cell.clear();
		else
			cell.setStringValue(text);
		cellChanged(row, col);
	}

	public void setNumber(int row, int col, double num) throws F1Exception
	{
		checkRow(row);
		checkCol(col);
		plainCell(row, col).setNumber(num);
		cellChanged(row, col);
	}

	public void setLogical(int row, int col, boolean log) throws F1Exception
	{
		checkRow(row);
		checkCol(col);
		plainCell(row, col).set((byte) 3, null, log ? 1 : 0);
		cellChanged(row, col);
	}

	/** The cell at row, col as a plain (non-formula) cell, keeping its format. */
	private CellRecord plainCell(int row, int col)
	{
		CellRecord cell = ensureCell(row, col);
		if (cell.isFormula())
		{
			CellRecord plain = new CellRecord(this, cell.format);
			plain.formatRuns = cell.formatRuns;
			storeCell(row, col, plain);
			cell = plain;
		}
		return cell;
	}

	/** Tells the book a cell changed: dependent formulas are recalculated. */
	void cellChanged(int row, int col)
	{
		touch();
		if (book != null && !noRecalc)
			book.getFormulaEngine().recalc(this, row, col);
	}

	public String getFormula(int row, int col) throws F1Exception
	{
		CellRecord cell = getCell(row, col);
		if (cell == null)
			return "";
		if (!cell.isFormula())
			return getEntry(row, col);
		TextBuffer text = book.getFormulaEngine().unparse(cell.getFormula(), book, this, row, col,
				book.getGroup().getBasicLocaleInfo(536870912));
		return text == null ? "" : text.toString();
	}

	/** Parses fla (with or without a leading '=') and stores it as the formula of the cell. */
	public void setFormula(int row, int col, String fla) throws F1Exception
	{
		checkRow(row);
		checkCol(col);
		if (fla == null || fla.length() == 0)
		{
			clearRange(row, col, row, col, (short) 3);
			return;
		}
		if (fla.charAt(0) == '=')
			fla = fla.substring(1);
		FormulaEngine engine = book.getFormulaEngine();
		CellPoint2 parsed = engine.parse(fla, book, this, row, col, 0, null, book.getGroup().getBasicLocaleInfo(536870912));
		CellRecord old = getCell(row, col);
		CellRecord cell = engine.getFormulaCell(this, old != null ? old.format : getRangeAt(row, col, 1), row, col, parsed);
		storeCell(row, col, cell);
		cellChanged(row, col);
	}

	/** What a user would type to get the cell: "=" and the formula, or the value. */
	public String getEntry(int row, int col)
	{
		CellRecord cell = getCell(row, col);
		if (cell == null || cell.isEmpty() && !cell.isFormula())
			return "";
		if (cell.isFormula())
		{
			TextBuffer text = book.getFormulaEngine().unparse(cell.getFormula(), book, this, row, col,
					book.getGroup().getBasicLocaleInfo());
			return text == null ? "" : "=" + text.toString();
		}
		if (cell.isLogical())
			return cell.isNonZero() ? "TRUE" : "FALSE";
		return getText(row, col);
	}

	/**
	 * Stores what a user typed: "=..." is a formula, TRUE and FALSE are logical values, a number is
	 * a number, anything else is text. An empty entry clears the cell's value.
	 */
	public void setEntry(int row, int col, String entry) throws F1Exception
	{
		if (entry == null || entry.length() == 0)
		{
			clearRange(row, col, row, col, (short) 3);
			return;
		}
		if (entry.charAt(0) == '=' && entry.length() > 1)
		{
			setFormula(row, col, entry.substring(1));
			return;
		}
		if (entry.equalsIgnoreCase("TRUE") || entry.equalsIgnoreCase("FALSE"))
		{
			setLogical(row, col, entry.equalsIgnoreCase("TRUE"));
			return;
		}
		try
		{
			setNumber(row, col, Double.parseDouble(entry.trim()));
			return;
		}
		catch (NumberFormatException e)
		{
		}
		setText(row, col, entry);
	}

	/** Clears the values (entryType bit 1) and formats (bit 2) of the cells in the block. */
	public void clearRange(int firstRow, int firstCol, int lastRow, int lastCol, short entryType) throws F1Exception
	{
		int last = Math.min(lastRow, this.lastRow);
		for (int row = Math.max(firstRow, 0); row <= last; row++)
		{
			CellRecordArray cells = getRowCells(row);
			if (cells == null)
				continue;
			int end = Math.min(lastCol, cells.getAllocated() - 1);
			for (int col = Math.max(firstCol, 0); col <= end; col++)
			{
				CellRecord cell = cells.getCell(col);
				if (cell == null)
					continue;
				if ((entryType & 2) != 0 || cell.isFormula() && (entryType & 1) != 0)
				{
					if ((entryType & 2) != 0 && (entryType & 1) != 0)
						cells.setCell(col, null);
					else if ((entryType & 1) != 0)
						cells.setCell(col, new CellRecord(this, cell.format));
					else
						cell.format = getRangeAt(row, col, 1);
				}
				else if ((entryType & 1) != 0)
					cell.clear();
			}
		}
		cellChanged(firstRow, firstCol);
	}

	/** The last row that has a cell, or -1. */
	public int getLastRow()
	{
		while (lastRow >= 0 && isRowEmpty(lastRow))
			lastRow--;
		return lastRow;
	}

	public int getLastUsedRow()
	{
		return getLastRow();
	}

	public int getLastDataRow()
	{
		for (int row = getLastRow(); row >= 0; row--)
			if (getLastDataColForRow(row) >= 0)
				return row;
		return -1;
	}

	private boolean isRowEmpty(int row)
	{
		return getLastColForRow(row) < 0;
	}

	/** The last column of row that has a cell, or -1. */
	public int getLastColForRow(int row)
	{
		CellRecordArray cells = getRowCells(row);
		if (cells == null)
			return -1;
		for (int col = cells.getAllocated() - 1; col >= 0; col--)
			if (cells.getCell(col) != null)
				return col;
		return -1;
	}

	/** The last column of row that holds a value, or -1. */
	public int getLastDataColForRow(int row)
	{
		CellRecordArray cells = getRowCells(row);
		if (cells == null)
			return -1;
		for (int col = cells.getAllocated() - 1; col >= 0; col--)
		{
			CellRecord cell = cells.getCell(col);
			if (cell != null && (!cell.isEmpty() || cell.isFormula()))
				return col;
		}
		return -1;
	}

	public int getLastCol()
	{
		int last = -1;
		for (int row = getLastRow(); row >= 0; row--)
			last = Math.max(last, getLastColForRow(row));
		return last;
	}

	public int getLastDataCol()
	{
		int last = -1;
		for (int row = getLastRow(); row >= 0; row--)
			last = Math.max(last, getLastDataColForRow(row));
		return last;
	}

	/** The block of used cells; empty when the sheet has none. */
	public void getUsedArea(CellRange range)
	{
		int lastRow = getLastRow();
		int lastCol = getLastCol();
		if (lastRow < 0)
		{
			range.set(0, 0, -1, -1);
			return;
		}
		int firstRow = 0;
		while (isRowEmpty(firstRow))
			firstRow++;
		int firstCol = lastCol;
		for (int row = firstRow; row <= lastRow; row++)
		{
			CellRecordArray cells = getRowCells(row);
			if (cells == null)
				continue;
			for (int col = 0; col < firstCol && col < cells.getAllocated(); col++)
				if (cells.getCell(col) != null)
				{
					firstCol = col;
					break;
				}
		}
		range.set(firstRow, firstCol, lastRow, lastCol);
	}

	/** True when any cell of the block holds a value. */
	public boolean isRangeOccupied(int firstRow, int firstCol, int lastRow, int lastCol)
	{
		int last = Math.min(lastRow, getLastRow());
		for (int row = Math.max(0, firstRow); row <= last; row++)
			for (int col = firstCol; col <= lastCol && col <= getLastColForRow(row); col++)
			{
				CellRecord cell = getCell(row, col);
				if (cell != null && (!cell.isEmpty() || cell.isFormula()))
					return true;
			}
		return false;
	}

	public boolean isBlank(CellRange area)
	{
		return !isRangeOccupied(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
	}

	public void copyDataFromArray(int firstRow, int firstCol, int lastRow, int lastCol, double[][] source) throws F1Exception
	{
		for (int row = firstRow; row <= lastRow; row++)
			for (int col = firstCol; col <= lastCol; col++)
				setNumber(row, col, source[row - firstRow][col - firstCol]);
	}

	public void copyDataToArray(int firstRow, int firstCol, int lastRow, int lastCol, double[][] dest) throws F1Exception
	{
		for (int row = firstRow; row <= lastRow; row++)
			for (int col = firstCol; col <= lastCol; col++)
				dest[row - firstRow][col - firstCol] = getNumber(row, col);
	}

	// Rows and columns

	public FormatRun getRowInfo(int row)
	{
		return rows.findRun(row);
	}

	public FormatRun getColumnInfo(int col)
	{
		return columns.findRun(col);
	}

	/** Row height in twips; 0 for a hidden row. */
	public int getRowHeight(int row)
	{
		FormatRun run = rows.findRun(row);
		return run.isHidden() ? 0 : run.getSize();
	}

	public int getColWidth(int col)
	{
		FormatRun run = columns.findRun(col);
		return run.isHidden() ? 0 : run.getSize();
	}

	public boolean isRowHidden(int row)
	{
		return rows.findRun(row).isHidden();
	}

	public boolean isColHidden(int col)
	{
		return columns.findRun(col).isHidden();
	}

	public int getRowOutlineLevel(int row)
	{
		return rows.findRun(row).level;
	}

	public int getColOutlineLevel(int col)
	{
		return columns.findRun(col).level;
	}

	public short getRowOutlineType(int row)
	{
		return rows.getRunKind(row);
	}

	public short getColOutlineType(int col)
	{
		return columns.getRunKind(col);
	}

	public int getDefaultRowHeight()
	{
		return rows.getDefaultSize();
	}

	public int getDefaultColWidth()
	{
		return columns.getDefaultSize();
	}

	public boolean isRowHeightAutomatic(int row)
	{
		return rows.findRun(row).usesDefault;
	}

	public boolean isDefaultRowHeightAutomatic()
	{
		return rows.findRun(0).usesDefault && rows.getHead().next == null;
	}

	public void setRowHidden(int row, boolean hidden)
	{
		FormatRun run = rows.findRun(row);
		rows.setRunFormat(row, row, run.usesDefault, run.defaultHidden, run.size, run.format, run.level, run.collapsed, hidden);
		touch();
	}

	public void setColumnHidden(int col, boolean hidden)
	{
		FormatRun run = columns.findRun(col);
		columns.setRunFormat(col, col, run.usesDefault, run.defaultHidden, run.size, run.format, run.level, run.collapsed, hidden);
		touch();
	}

	public void setColHidden(int col, int lastCol, boolean hidden) throws F1Exception
	{
		checkCol(col);
		checkCol(lastCol);
		for (int c = col; c <= lastCol; c++)
			setColumnHidden(c, hidden);
	}

	public void hideRow(int row)
	{
		setRowHidden(row, true);
	}

	/** Sets the width (1/256 character) of the columns firstCol..lastCol. */
	public void setColWidth(int firstCol, int lastCol, int width, boolean isAutomatic) throws F1Exception
	{
		checkCol(firstCol);
		checkCol(lastCol);
		FormatRun run = columns.findRun(firstCol);
		columns.setRunFormat(firstCol, lastCol, isAutomatic, run.defaultHidden, width, run.format, run.level, run.collapsed, width == 0);
		touch();
	}

	public void setRowOutlineLevel(int row, int outlineLevel, int outlineType, boolean collapsed) throws F1Exception
	{
		checkRow(row);
		FormatRun run = rows.findRun(row);
		rows.setRunFormat(row, row, run.usesDefault, run.defaultHidden, run.size, run.format, outlineLevel, collapsed, run.hidden);
		outlineChanged();
	}

	public void setColOutlineLevel(int col, int outlineLevel, int outlineType, boolean collapsed) throws F1Exception
	{
		checkCol(col);
		FormatRun run = columns.findRun(col);
		columns.setRunFormat(col, col, run.usesDefault, run.defaultHidden, run.size, run.format, outlineLevel, collapsed, run.hidden);
		outlineChanged();
	}

	public void setRowOutlineCollapsed(int row, boolean collapsed) throws F1Exception
	{
		setRowOutlineLevel(row, getRowOutlineLevel(row), getRowOutlineType(row), collapsed);
	}

	public void setColOutlineCollapsed(int col, boolean collapsed) throws F1Exception
	{
		setColOutlineLevel(col, getColOutlineLevel(col), getColOutlineType(col), collapsed);
	}

	/** Called when outline levels change: views lay out their outline margins again. */
	public void outlineChanged()
	{
		touch();
		if (book != null)
			book.notifyChange(8);
	}

	// Merged areas

	public boolean hasMergedCells()
	{
		return !mergedAreas.isEmpty();
	}

	/** The merged area holding row, col, or null. */
	public CellRange getMergedRange(int row, int col)
	{
		for (int i = 0; i < mergedAreas.size(); i++)
		{
			MergedArea area = (MergedArea) mergedAreas.get(i);
			if (area.contains(row, col))
				return area;
		}
		return null;
	}

	public boolean isMergedCell(int row, int col)
	{
		return getMergedRange(row, col) != null;
	}

	/** Merges the block; merged areas it overlaps are dropped first. */
	public void addMergedArea(int row1, int col1, int row2, int col2)
	{
		removeMergedAreas(row1, col1, row2, col2);
		if (row1 != row2 || col1 != col2)
			mergedAreas.add(new MergedArea(row1, col1, row2, col2));
		touch();
	}

	public void removeMergedAreas(int row1, int col1, int row2, int col2)
	{
		for (int i = mergedAreas.size(); i-- > 0;)
			if (((MergedArea) mergedAreas.get(i)).intersects(row1, col1, row2, col2))
				mergedAreas.remove(i);
	}

	// Page breaks and printing

	public void addRowPageBreak(int row)
	{
		printSettings.rowBreaks.add(row);
		touch();
	}

	public void addColPageBreak(int col)
	{
		printSettings.colBreaks.add(col);
		touch();
	}

	public SheetPrintSettings getPrintSettings()
	{
		return printSettings;
	}

	public SheetPrintFlags getPrintOptions()
	{
		return printOptions;
	}

	public PageSetup getPageSetup()
	{
		return pageSetup;
	}

	public SheetOptions getViewInfo()
	{
		return viewInfo;
	}

	public void setViewInfo(SheetOptions viewInfo)
	{
		this.viewInfo = viewInfo;
	}

	public void copy(Copyable other, CopyInfo info)
	{
		SheetImpl from = (SheetImpl) other;
		BookCopyOptions options = info instanceof BookCopyOptions ? (BookCopyOptions) info : null;
		name = from.name;
		visibility = from.visibility;
		sheetType = from.sheetType;
		lotusEvaluation = from.lotusEvaluation;
		pageLayout = from.pageLayout;
		rows = options != null ? from.rows.copy(options) : from.rows;
		columns = options != null ? from.columns.copy(options) : from.columns;
		cellRows = new CellRecordArray[from.cellRows.length];
		for (int row = 0; row <= from.lastRow && row < from.cellRows.length; row++)
			if (from.cellRows[row] != null)
				cellRows[row] = (CellRecordArray) from.cellRows[row].clone(info);
		lastRow = from.lastRow;
		mergedAreas.clear();
		for (int i = 0; i < from.mergedAreas.size(); i++)
		{
			MergedArea a = (MergedArea) from.mergedAreas.get(i);
			mergedAreas.add(new MergedArea(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2()));
		}
		rowLabels.clear();
		rowLabels.putAll(from.rowLabels);
		colLabels.clear();
		colLabels.putAll(from.colLabels);
		topLeftText = from.topLeftText;
		printSettings.copyFrom(from.printSettings);
		printOptions.copyFrom(from.printOptions);
		pageSetup.copyFrom(from.pageSetup);
		headerWidth = from.headerWidth;
		headerHeight = from.headerHeight;
		protectedFlag = from.protectedFlag;
		protectionFlags = from.protectionFlags;
		passwordHash = from.passwordHash;
	}

	// References written as text

	/**
	 * The cell of an A1 reference (with or without $ signs, optionally after "Sheet!"), as
	 * {row, col}; a reference to another sheet or one that does not parse is an error.
	 */
	int[] parseCellReference(String reference) throws F1Exception
	{
		String ref = reference.trim();
		int bang = ref.lastIndexOf('!');
		if (bang >= 0)
		{
			String sheetName = ref.substring(0, bang);
			if (sheetName.length() > 1 && sheetName.charAt(0) == '\'' && sheetName.endsWith("'"))
				sheetName = sheetName.substring(1, sheetName.length() - 1);
			if (!isNamed(sheetName))
				ObjConst.throwError((short) 2);
			ref = ref.substring(bang + 1);
		}
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$?([A-Za-z]{1,3})\\$?([0-9]{1,10})").matcher(ref);
		if (!m.matches())
			ObjConst.throwError((short) 2);
		String letters = m.group(1).toUpperCase();
		int col = 0;
		for (int i = 0; i < letters.length(); i++)
			col = col * 26 + (letters.charAt(i) - 'A' + 1);
		long row = Long.parseLong(m.group(2));
		if (row < 1 || row - 1 > MAX_ROW || col - 1 > MAX_COL)
			ObjConst.throwError((short) 2);
		return new int[] { (int) row - 1, col - 1 };
	}

	public String getEntry(String reference) throws F1Exception
	{
		int[] cell = parseCellReference(reference);
		return getEntry(cell[0], cell[1]);
	}

	public void setEntry(String reference, String entry) throws F1Exception
	{
		int[] cell = parseCellReference(reference);
		setEntry(cell[0], cell[1], entry);
	}

	/** The value as shown: formatted by the cell's number format. */
	public String getFormattedText(int row, int col) throws F1Exception
	{
		CellRecord cell = getCell(row, col);
		if (cell == null || cell.isEmpty())
			return "";
		com.quavivan.util.FormatBuffer buffer = new com.quavivan.util.FormatBuffer();
		cell.format(buffer, book.getGroup());
		return buffer.toString();
	}

	/** A selection range over the block of this sheet. */
	public Range getRange(int firstRow, int firstCol, int lastRow, int lastCol)
	{
		return new MultiSelection(this, new CellRange(firstRow, firstCol, lastRow, lastCol)).getLockingRange();
	}

	/** Makes row, col the active cell of the sheet's view. */
	public void setActiveCell(int row, int col)
	{
		if (viewInfo != null)
		{
			RangeSelection2 selection = viewInfo.getRangeSelection();
			selection.clearAreas();
			selection.appendArea(row, col, row, col);
			selection.setAnchor(row, col);
		}
	}

	// Formats

	/** The format of the block row..lastRow, col..lastCol, read from its cells. */
	public CellFormat getCellFormat(int row, int lastRow, int col, int lastCol) throws F1Exception
	{
		return new CellFormat(this, row, col, lastRow, lastCol);
	}

	/** The block that is styled as one with the cell: its merged area, or the cell itself. */
	public CellRange getCellStyle(int row, int col)
	{
		CellRange merged = getMergedRange(row, col);
		return merged != null ? new CellRange(merged) : new CellRange(row, col, row, col);
	}

	// Array formulas

	/** The block of the array formula holding row, col, or null. */
	public RangeRef getArrayFormulaRange(int row, int col)
	{
		for (int i = 0; i < arrayRanges.size(); i++)
		{
			CellRange range = (CellRange) arrayRanges.get(i);
			if (range.contains(row, col))
				return new RangeRef(this, range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2());
		}
		return null;
	}

	public boolean isArrayFormula(int row, int col)
	{
		return getArrayFormulaRange(row, col) != null;
	}

	/**
	 * Enters fla as one array formula over the block: every cell holds the same parsed formula.
	 * A block that cuts through another array formula is refused.
	 */
	public void setArrayFormula(int firstRow, int firstCol, int lastRow, int lastCol, String fla) throws F1Exception
	{
		RangeReferenceFormatter.checkArea(firstRow, firstCol, lastRow, lastCol);
		for (int i = arrayRanges.size(); i-- > 0;)
		{
			CellRange range = (CellRange) arrayRanges.get(i);
			if (range.intersects(firstRow, firstCol, lastRow, lastCol))
			{
				if (!range.isWithin(new CellRange(firstRow, firstCol, lastRow, lastCol)))
					throw new DataConflictException(DataConflictException.ePartialArrayFormula);
				arrayRanges.remove(i);
			}
		}
		if (fla.length() > 0 && fla.charAt(0) == '=')
			fla = fla.substring(1);
		FormulaEngine engine = book.getFormulaEngine();
		CellPoint2 parsed = engine.parse(fla, book, this, firstRow, firstCol, 0, null, book.getGroup().getBasicLocaleInfo(536870912));
		for (int row = firstRow; row <= lastRow; row++)
			for (int col = firstCol; col <= lastCol; col++)
			{
				CellRecord old = getCell(row, col);
				storeCell(row, col, engine.getFormulaCell(this, old != null ? old.format : getRangeAt(row, col, 1), row, col, parsed));
			}
		arrayRanges.add(new CellRange(firstRow, firstCol, lastRow, lastCol));
		cellChanged(firstRow, firstCol);
	}

	/** The active area of the sheet's view, or A1 when the sheet has no view. */
	public RangeRef getActiveRange()
	{
		if (viewInfo != null)
		{
			CellRange area = viewInfo.getRangeSelection().getActiveRange();
			if (area != null)
				return new RangeRef(this, area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2());
		}
		return new RangeRef(this, 0, 0, 0, 0);
	}

	// Hyperlinks

	public Hyperlink[] getHyperlinks()
	{
		return (Hyperlink[]) hyperlinks.toArray(new Hyperlink[hyperlinks.size()]);
	}

	Hyperlink findHyperlink(int row, int col)
	{
		for (int i = hyperlinks.size(); i-- > 0;)
		{
			Hyperlink link = (Hyperlink) hyperlinks.get(i);
			if (link.range.contains(row, col))
				return link;
		}
		return null;
	}

	public boolean isHyperlink(int row, int col)
	{
		return findHyperlink(row, col) != null;
	}

	public String getHyperlinkText(int row, int col) throws F1Exception
	{
		Hyperlink link = findHyperlink(row, col);
		return link == null ? "" : link.text;
	}

	public String getHyperlinkToolTipText(int row, int col) throws F1Exception
	{
		Hyperlink link = findHyperlink(row, col);
		return link == null ? "" : link.toolTip;
	}

	public int getHyperlinkType(int row, int col) throws F1Exception
	{
		Hyperlink link = findHyperlink(row, col);
		return link == null ? 0 : link.type;
	}

	/**
	 * Puts a hyperlink on the block; links the block overlaps are removed first. An empty text
	 * only removes them.
	 */
	public void setHyperlink(int firstRow, int firstCol, int lastRow, int lastCol, String text, int type, String toolTipText)
			throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception
	{
		RangeReferenceFormatter.checkArea(firstRow, firstCol, lastRow, lastCol);
		for (int i = hyperlinks.size(); i-- > 0;)
			if (((Hyperlink) hyperlinks.get(i)).range.intersects(firstRow, firstCol, lastRow, lastCol))
				hyperlinks.remove(i);
		if (text != null && text.length() > 0)
			hyperlinks.add(new Hyperlink(firstRow, firstCol, lastRow, lastCol, text, type, toolTipText));
		touch();
	}

	public void removeHyperlink(Hyperlink link)
	{
		hyperlinks.remove(link);
		touch();
	}

	// Protection with a password

	static short passwordVerifier(String password)
	{
		if (password == null || password.length() == 0)
			return 0;
		byte[] bytes = new byte[password.length()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) password.charAt(i);
		return PasswordHash.computeVerifier(bytes, bytes.length, false);
	}

	/**
	 * Protects the sheet: readPermissions are the actions still allowed, and a password (with
	 * writePassEnable) is then needed to lift the protection.
	 */
	public void setProtection(boolean writePassEnable, String password, int readPermissions)
			throws AccessDeniedException, InvalidArgumentException, BookProtectionException, F1Exception
	{
		if (protectedFlag && passwordHash != 0)
			throw new BookProtectionException(BookProtectionException.eInvalidPassword);
		protectionFlags = readPermissions;
		passwordHash = writePassEnable ? passwordVerifier(password) : 0;
		protectedFlag = true;
		touch();
	}

	/** Turns protection on, or off when the password matches the one it was set with. */
	public void setEnableProtection(boolean enable, String password) throws F1Exception
	{
		if (!enable && passwordHash != 0 && passwordVerifier(password) != passwordHash)
			throw new BookProtectionException(BookProtectionException.eInvalidPassword);
		protectedFlag = enable;
		if (!enable)
			passwordHash = 0;
		touch();
	}

	// Upkeep

	/** The number of rows up to the last one holding cells. */
	public int rowCount()
	{
		return getLastRow() + 1;
	}

	/**
	 * Gives formats to what has none yet: runs and cells made before the book's formats were
	 * built take the book's default format.
	 */
	public void refreshFormats()
	{
		CellFormatState deflt = book.getDefaultFormat();
		FormatRunList[] lists = { rows, columns };
		for (int i = 0; i < lists.length; i++)
			if (lists[i] != null)
				for (FormatRun run = lists[i].getHead(); run != null; run = run.next)
					if (run.format == null)
						run.format = deflt;
		for (int row = 0; row <= lastRow && row < cellRows.length; row++)
		{
			CellRecordArray cells = cellRows[row];
			if (cells == null)
				continue;
			for (int col = 0; col < cells.getAllocated(); col++)
			{
				CellRecord cell = cells.getCell(col);
				if (cell != null && cell.format == null)
					cell.format = getRangeAt(row, col, 1);
			}
		}
	}

	/** Rows row1..row2 changed: the windows showing this sheet paint again. */
	public void invalidateRows(int row1, int row2)
	{
		if (book == null)
			return;
		for (int i = 0; i < book.getWindowCount(); i++)
		{
			SheetWindow window = book.getWindow(i);
			if (window instanceof View && ((View) window).getCurrentSheet() == this)
				window.refresh();
		}
	}

	/** Lets go of the row table space past the last row that holds cells. */
	public void compact()
	{
		int used = getLastRow() + 1;
		if (cellRows.length > Math.max(16, used * 2))
		{
			CellRecordArray[] tmp = new CellRecordArray[Math.max(16, used)];
			System.arraycopy(cellRows, 0, tmp, 0, used);
			cellRows = tmp;
		}
	}

	/** The sheet was deleted: its contents go. */
	public void dispose()
	{
		cellRows = new CellRecordArray[16];
		lastRow = -1;
		mergedAreas.clear();
		hyperlinks.clear();
		arrayRanges.clear();
		rowLabels.clear();
		colLabels.clear();
		viewInfo = null;
	}

	// Conditional formats

	public int getConditionalFormatListCount()
	{
		return conditionalLists.size();
	}

	public FormatState getConditionalFormatList(int index)
	{
		return (FormatState) conditionalLists.get(index);
	}

	/** The conditional formats of the cell (an empty array when it has none). */
	public ConditionalFormat[] getConditionalFormats(int row, int col)
	{
		for (int i = conditionalLists.size(); i-- > 0;)
		{
			FormatState list = (FormatState) conditionalLists.get(i);
			if (list.covers(row, col))
				return (ConditionalFormat[]) list.formats.clone();
		}
		return new ConditionalFormat[0];
	}

	/** The conditional formats of the first cell of the areas. */
	public ConditionalFormat[] getConditionalFormats(AreaRef[] refs)
	{
		return refs == null || refs.length == 0 ? new ConditionalFormat[0] : getConditionalFormats(refs[0].getRow1(), refs[0].getCol1());
	}

	public void setConditionalFormats(ConditionalFormat[] formats, int row, int col)
	{
		setConditionalFormats(formats, new AreaRef[] { new AreaRef(row, col, row, col) });
	}

	/**
	 * Gives the areas the formats (none when formats is null or empty). Earlier lists that lie
	 * wholly inside the areas are dropped.
	 */
	public void setConditionalFormats(ConditionalFormat[] formats, AreaRef[] refs)
	{
		for (int i = conditionalLists.size(); i-- > 0;)
		{
			FormatState list = (FormatState) conditionalLists.get(i);
			boolean inside = true;
			for (int a = 0; a < list.areas.size() && inside; a++)
			{
				boolean within = false;
				for (int r = 0; r < refs.length && !within; r++)
					within = list.areas.get(a).isWithin(refs[r]);
				inside = within;
			}
			if (inside)
				conditionalLists.remove(i);
		}
		if (formats != null && formats.length > 0)
		{
			FormatState list = new FormatState(this, (ConditionalFormat[]) formats.clone());
			for (int r = 0; r < refs.length; r++)
				list.areas.add(refs[r]);
			conditionalLists.add(list);
		}
		touch();
	}

	// Pivot tables

	public int getPivotRangeCount()
	{
		return pivotRanges.size();
	}

	public com.f1j.ss.pivot.PivotRange2 getPivotRangeAt(int index)
	{
		return (com.f1j.ss.pivot.PivotRange2) pivotRanges.get(index);
	}

	public com.f1j.ss.pivot.PivotRange getPivotRange(int index)
	{
		return (com.f1j.ss.pivot.PivotRange) pivotRanges.get(index);
	}

	/** Places a pivot table on the sheet. */
	public void addPivotRange(com.f1j.ss.pivot.PivotRange2 range)
	{
		if (!pivotRanges.contains(range))
			pivotRanges.add(range);
		touch();
	}

	public void removePivotRange(com.f1j.ss.pivot.PivotRange2 range)
	{
		pivotRanges.remove(range);
		touch();
	}

	// Filters

	public com.f1j.ss.filter.FilterSettings getFilterSettings()
	{
		return filterSettings;
	}

	public AutoFilter getAutoFilter()
	{
		return filterSettings.getAutoFilter();
	}

	public boolean hasAutoFilter()
	{
		return getAutoFilter() != null;
	}

	/** True while an auto filter hides rows. */
	public boolean isFiltering()
	{
		AutoFilter filter = getAutoFilter();
		return filter != null && filter.isFiltering();
	}

	/** Shows the rows the auto filter hides. */
	public void showAllData() throws F1Exception
	{
		AutoFilter filter = getAutoFilter();
		if (filter != null)
			filter.showAll();
	}

	/** Puts a formula read from a file (the engine's parsed form) into the cell. */
	public void setFormula(int row, int col, FormulaHandle formula) throws F1Exception
	{
		checkRow(row);
		checkCol(col);
		CellRecord old = getCell(row, col);
		storeCell(row, col, book.getFormulaEngine().getFormulaCell(this, old != null ? old.format : getRangeAt(row, col, 1), row, col, (CellPoint2) formula));
		cellChanged(row, col);
	}

	// Marks for compaction

	/** Marks every format the sheet uses (cells, rows, columns), so compaction keeps them. */
	public void markIndexesUsed()
	{
		FormatRunList[] lists = { rows, columns };
		for (int i = 0; i < lists.length; i++)
			if (lists[i] != null)
				for (FormatRun run = lists[i].getHead(); run != null; run = run.next)
					if (run.format != null)
						run.format.setUsed();
		for (int row = 0; row <= lastRow && row < cellRows.length; row++)
		{
			CellRecordArray cells = cellRows[row];
			if (cells == null)
				continue;
			for (int col = 0; col < cells.getAllocated(); col++)
			{
				CellRecord cell = cells.getCell(col);
				if (cell != null && cell.format != null)
					cell.format.setUsed();
			}
		}
	}

	/**
	 * Marks what the sheet's formulas use, so compaction keeps it: with cellsUsed the formulas of
	 * the cells, and the formulas of the conditional formats.
	 */
	public void markUsed(boolean cellsUsed, boolean internal, boolean print, short prefs)
	{
		if (cellsUsed)
			for (int row = 0; row <= lastRow && row < cellRows.length; row++)
			{
				CellRecordArray cells = cellRows[row];
				if (cells == null)
					continue;
				for (int col = 0; col < cells.getAllocated(); col++)
				{
					CellRecord cell = cells.getCell(col);
					if (cell != null && cell.isFormula() && cell.getFormula() != null)
						cell.getFormula().setUsed();
				}
			}
		for (int i = 0; i < conditionalLists.size(); i++)
		{
			FormatState list = (FormatState) conditionalLists.get(i);
			for (int f = 0; f < list.formats.length; f++)
			{
				ConditionalFormat format = list.formats[f];
				if (format.m_formula1.formula != null)
					format.m_formula1.formula.setUsed();
				if (format.m_formula2.formula != null)
					format.m_formula2.formula.setUsed();
			}
		}
	}
}
