/*
 * Holds one sheet of a book and carries out its edits: cell values and formulas, formats, row and
 * column runs, merged areas, hyperlinks, array formulas, conditional formats, pivot and data
 * ranges, drawings and protection. Cells live in a growing table of per-row CellRecordArray
 * objects, and lastRow is a high-water mark that getLastRow trims lazily. Each change calls touch
 * to mark the sheet and book modified. Value changes go through cellChanged, which asks the book's
 * formula engine to recalculate unless noRecalc is set. Bulk operations therefore set noRecalc,
 * restore it in finally and call cellChanged once. Structure changes set pendingRecalc and leave
 * the recalculation to a later commit or end call.
 */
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
	/**
	 * Nine characters of 256 units each, so 2304.
	 */
	static final int DEFAULT_COL_WIDTH = 9 * 256;

	/**
	 * Null for a sheet made with the no-argument constructor; methods that reach the formula
	 * engine, the group or the default format need it set.
	 */
	public BookImpl book;
	public int index;
	/**
	 * While true, cellChanged still marks the sheet modified but does not call the formula engine;
	 * bulk edits set it for their duration and restore the old value in finally.
	 */
	public boolean noRecalc;
	/** 0 visible, 1 hidden, 2 very hidden. */
	public short visibility;
	/**
	 * Null until initialize or copy gives one; setName keeps it unique within the book and free of
	 * the characters sheet names may not hold.
	 */
	String name;
	short sheetType;
	boolean lotusEvaluation;
	boolean pageLayout;
	/**
	 * Set through touch and markModified, cleared by initialize.
	 */
	boolean modified;

	/** Row and column runs: sizes, formats, outline levels, hidden and collapsed states. */
	public FormatRunList rows;
	public FormatRunList columns;
	public CellFormatState rowFormat;
	public CellFormatState columnFormat;
	public CellFormatState sheetFormat;

	/**
	 * Row table indexed by row number; it grows by doubling, capped at MAX_ROW + 1 slots, and a
	 * slot stays null for a row that never had cells.
	 */
	private CellRecordArray[] cellRows = new CellRecordArray[16];
	/**
	 * Highest row that was ever given a row array, or -1; it can point past rows whose cells were
	 * removed, so readers call getLastRow, which walks it back over empty rows.
	 */
	private int lastRow = -1;
	/** Text criteria and lookups on the sheet must match the whole text. */
	public boolean exactMatch;
	/** Sheet statistics (info types 6 and 9) also take logical and text cells. */
	public boolean includeNonNumeric;

	/** Merged areas of the sheet by block (MergedArea elements). */
	public final AreaIndex mergedIndex = new AreaIndex();
	/** Drawing anchors placed on the sheet's cells, under their kind. */
	public final AreaIndex anchorIndex = new AreaIndex();
	/** An advanced filter that extracts to this sheet copies formulas rather than their values. */
	public boolean extractFormulas;
	/**
	 * Hyperlink objects; setHyperlink removes any link a new one meets, so stored links do not
	 * overlap.
	 */
	private final ArrayList hyperlinks = new ArrayList();
	/**
	 * CellRange blocks of array formulas; every cell of such a block holds a formula cell made
	 * from the same parsed formula.
	 */
	private final ArrayList arrayRanges = new ArrayList();
	/**
	 * FormatState lists of conditional formats; lookups scan from the end, so a later list wins
	 * over an earlier one covering the same cell.
	 */
	private final ArrayList conditionalLists = new ArrayList();
	/**
	 * PivotRange2 objects placed on the sheet; addPivotRange never stores the same object twice.
	 */
	private final ArrayList pivotRanges = new ArrayList();
	/**
	 * Custom heading texts keyed by Integer row index; a missing key falls back to the 1-based row
	 * number.
	 */
	private final HashMap rowLabels = new HashMap();
	/**
	 * Custom column heading texts keyed by Integer column index; a missing key falls back to the
	 * lettered name from columnName.
	 */
	private final HashMap colLabels = new HashMap();
	/**
	 * Null means no corner text; getTopLeftText reports it as an empty string.
	 */
	private String topLeftText;

	/**
	 * Holds the row and column page breaks that addRowPageBreak and addColPageBreak add to.
	 */
	public final SheetPrintSettings printSettings = new SheetPrintSettings();
	final SheetPrintFlags printOptions = new SheetPrintFlags();
	final PageSetup pageSetup = new PageSetup();
	final com.f1j.ss.filter.FilterSettings filterSettings = new com.f1j.ss.filter.FilterSettings(this);
	/**
	 * Set from outside through setViewInfo; setActiveCell does nothing while it is null, and
	 * dispose clears it.
	 */
	SheetOptions viewInfo;

	/**
	 * Starts at 4 * 256 = 1024, in the units setHeaderWidth stores as given.
	 */
	int headerWidth = 4 * 256;
	int headerHeight = DEFAULT_ROW_HEIGHT;

	/**
	 * True while protection is on; isProtected, isEnableProtection and isEditable all read this
	 * one field.
	 */
	boolean protectedFlag;
	/**
	 * Bits of the actions still allowed on a protected sheet; isAllowed tests them, and
	 * setSheetFlag and setProtection change them.
	 */
	int protectionFlags;
	/**
	 * Verifier of the protection password; 0 means no password, which is also what
	 * passwordVerifier returns for a null or empty one.
	 */
	short passwordHash;

	/**
	 * Leaves rows, columns and name unset; initialize must run before row or column sizes are
	 * read, since many methods call rows.findRun or columns.findRun without a null check.
	 */
	public SheetImpl()
	{
	}

	/**
	 * The caller supplies the book, its sheet number and the recalculation switch; the sheet is
	 * still empty of runs until initialize runs.
	 */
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
		// The first call, with rows still null, also clears, so a fresh sheet and a reset one
		// start alike; without reset a later call keeps the cells. The name is chosen only while
		// none is set: for index 2 the loop tries Sheet3, Sheet4 and so on until findSheet finds
		// no sheet of that name.
		if (reset || rows == null)
		{
			cellRows = new CellRecordArray[16];
			lastRow = -1;
			mergedIndex.clear();
			rowLabels.clear();
			colLabels.clear();
			topLeftText = null;
		}
		// an inserted sheet takes the next number no other sheet's name uses
		for (int n = index + 1; name == null; n++)
			if (book == null || book.findSheet("Sheet" + n) == null)
				name = "Sheet" + n;
		// Row and column runs are always rebuilt, so sizes, outline levels and hidden states
		// return to their defaults even without reset.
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
		// Length is checked before the characters, so a null name never reaches the loop below.
		if (name == null || name.length() == 0 || name.length() > 31)
			ObjConst.throwError((short) 2);
		for (int i = 0; i < name.length(); i++)
			if (":\\/?*[]".indexOf(name.charAt(i)) >= 0)
				ObjConst.throwError((short) 2);
		SheetImpl other = book == null ? null : book.findSheet(name);
		// Finding this same sheet is allowed, so a sheet can be given its current name again.
		if (other != null && other != this)
			ObjConst.throwError((short) 50);
		this.name = name;
		// the formula engine takes the sheet names again (formulas print the new one)
		if (book != null)
			book.invalidateSupBooks();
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

	/**
	 * Marks this sheet and its book modified; the book's touch receives false.
	 */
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
		// Only 0, 1 and 2 are accepted, the three states the visibility field knows.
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
		// An unprotected sheet allows everything; a protected one only actions whose bit is set,
		// e.g. flags 0x5 allow access 0x4 but not 0x2.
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
		// Bijective base 26 without a zero digit: col 0 gives n = 1, the letter A; col 25 gives Z;
		// col 26 gives n = 27, whose last digit (26 % 26 = 0) is A and whose next n is 26 / 26 =
		// 1, another A, so AA; col 701 gives ZZ.
		for (int n = col + 1; n > 0; n = (n - 1) / 26)
			sb.insert(0, (char) ('A' + (n - 1) % 26));
		return sb.toString();
	}

	public String getRowText(int row)
	{
		String text = (String) rowLabels.get(Integer.valueOf(row));
		// Rows are numbered from 1 on screen, so row 0 reads "1".
		return text != null ? text : Integer.toString(row + 1);
	}

	public String getColText(int col)
	{
		String text = (String) colLabels.get(Integer.valueOf(col));
		// Without a custom label the column shows its letters, so column 27 reads AB.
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
		// A null corner text is reported as an empty string, never as null.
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
		// Both bounds are inclusive: MAX_ROW itself is a valid row; anything outside throws
		// through ObjConst.throwError.
		if (row < 0 || row > MAX_ROW)
			ObjConst.throwError((short) 2);
	}

	static void checkCol(int col) throws F1Exception
	{
		// Same inclusive range check as checkRow, against MAX_COL.
		if (col < 0 || col > MAX_COL)
			ObjConst.throwError((short) 2);
	}

	// Cells

	/** The cell rows of the sheet by row index (null where a row has no cells). */
	public CellRecordArray[] getCellRows()
	{
		// Returns the live table, not a copy; its length is the allocated size, which can exceed
		// getLastRow() + 1.
		return cellRows;
	}

	/** The cells of a row, or null when the row has none. */
	public CellRecordArray getRowCells(int row)
	{
		// A negative row, or one past the allocated table, reads as a row with no cells rather
		// than throwing.
		return row >= 0 && row < cellRows.length ? cellRows[row] : null;
	}

	public CellRecord getCell(int row, int col)
	{
		CellRecordArray cells = getRowCells(row);
		return cells == null ? null : cells.getCell(col);
	}

	/** The cells of a row, made (with none in it) when the row has none. */
	public CellRecordArray ensureRowCells(int row)
	{
		// Doubles until the row fits, then caps at MAX_ROW + 1; e.g. length 16 and row 40 give 64
		// slots. The row must already lie within 0..MAX_ROW, since the cap would otherwise leave
		// it outside the array.
		if (row >= cellRows.length)
		{
			int n = cellRows.length;
			while (n <= row)
				n *= 2;
			CellRecordArray[] tmp = new CellRecordArray[Math.min(n, MAX_ROW + 1)];
			System.arraycopy(cellRows, 0, tmp, 0, cellRows.length);
			cellRows = tmp;
		}
		// A row array is made even when no cell goes into it yet, so getRowCells returns non-null
		// for this row from now on.
		if (cellRows[row] == null)
			cellRows[row] = new CellRecordArray();
		// lastRow rises to this row even though its array may stay empty; getLastRow later walks
		// back over such rows.
		if (row > lastRow)
			lastRow = row;
		return cellRows[row];
	}

	/**
	 * A copy of the cell's format to change: cells hold entries of the book's format table, so the
	 * changed copy goes back in through book.internCellFormat.
	 */
	FormatEntry copyCellFormat(CellRecord cell)
	{
		// A cell without a format starts from the book's default; the result is a clone, because
		// format entries are shared between cells and must not be changed in place.
		return (FormatEntry) (cell.format != null ? cell.format : book.getDefaultFormat()).clone(book.getCopyInfo());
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
		// The row array is made long enough for col before getCell and setCell index it.
		cells.ensureCellSlot(col);
		CellRecord cell = cells.getCell(col);
		if (cell == null)
		{
			// A new cell takes the format an empty cell there shows, so making it does not change
			// how the cell looks.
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
		// ensureCell runs only to grow the tables and raise lastRow; the cell it may make is
		// replaced at once.
		ensureCell(row, col);
		cellRows[row].setCell(col, cell);
	}

	void removeCell(int row, int col)
	{
		// Rows or columns never allocated are left alone; lastRow is not lowered here and is
		// trimmed later by getLastRow.
		CellRecordArray cells = getRowCells(row);
		if (cells != null && col < cells.getAllocated())
			cells.setCell(col, null);
	}

	/**
	 * The format an empty cell shows: the row's format where the row has one of its own, else the
	 * column's, else the book's default. typeFlag (range borders, Sheet) makes no difference here.
	 */
	public CellFormatState getRangeAt(int row, int col, int typeFlag)
	{
		CellFormatState deflt = book == null ? null : book.getDefaultFormat();
		if (rows != null)
		{
			// The row wins over the column: a cell in a formatted row and a formatted column shows
			// the row's format. A run whose format is the book default does not count as its own,
			// so the column is checked next.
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
		return deflt;
	}

	public CellFormatState getRangeForCell(CellRecord cell, int row, int col, int typeFlag)
	{
		// The cell's own format wins; a missing cell, or one without a format, takes the same
		// fallback an empty cell uses.
		return cell != null && cell.format != null ? cell.format : getRangeAt(row, col, typeFlag);
	}

	public short getType(int row, int col)
	{
		CellRecord cell = getCell(row, col);
		if (cell == null)
			return 0;
		// A formula cell reports the negated type of its value, so callers can tell it from a
		// constant of the same type; a missing cell reports 0.
		return cell.isFormula() ? (short) -cell.getType() : cell.getType();
	}

	public double getNumber(int row, int col)
	{
		CellRecord cell = getCell(row, col);
		// Text cells and missing cells read as 0.
		return cell == null || cell.isText() ? 0 : cell.getNumber();
	}

	public boolean getLogical(int row, int col) throws F1Exception
	{
		CellRecord cell = getCell(row, col);
		// Only a non-zero value that is neither text nor an error counts as true; a missing cell
		// is false.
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
		// An empty text calls clear on the cell instead of storing an empty string; the cell
		// object and its format stay.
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
	private CellRecord plainCell(int row, int col) throws DataConflictException
	{
		// The array check comes first, so writing into a cell of a multi-cell array formula throws
		// before any cell is touched.
		checkArrayPart(row, col);
		CellRecord cell = ensureCell(row, col);
		// A formula cell is replaced by a new plain cell that carries the same format and
		// formatRuns, so the value the caller stores replaces the formula.
		if (cell.isFormula())
		{
			CellRecord plain = new CellRecord(this, cell.format);
			plain.formatRuns = cell.formatRuns;
			storeCell(row, col, plain);
			cell = plain;
		}
		return cell;
	}

	/** A cell of an array formula over more cells cannot be changed alone; a one-cell array goes. */
	private void checkArrayPart(int row, int col) throws DataConflictException
	{
		// Walks from the end so that removing a one-cell array at index i does not skip the next
		// entry.
		for (int i = arrayRanges.size(); i-- > 0;)
		{
			CellRange range = (CellRange) arrayRanges.get(i);
			if (!range.contains(row, col))
				continue;
			// Any block larger than one cell that holds the cell throws, e.g. an array over A1:B2
			// when B2 is written; a one-cell array at the cell is removed so the new content
			// replaces it.
			if (range.getRow1() != range.getRow2() || range.getCol1() != range.getCol2())
				throw new DataConflictException(DataConflictException.ePartialArrayFormula);
			arrayRanges.remove(i);
		}
	}

	/** Tells the book a cell changed: dependent formulas are recalculated. */
	void cellChanged(int row, int col)
	{
		// The engine is given one cell; callers that change a block pass its top-left corner.
		touch();
		if (book != null && !noRecalc)
			book.getFormulaEngine().recalc(this, row, col);
	}

	public String getFormula(int row, int col) throws F1Exception
	{
		return getFormula(row, col, book.getGroup().getBasicLocaleInfo(536870912));
	}

	/** The formula of the cell written in the locale (the value's entry when it has none). */
	public String getFormula(int row, int col, BasicLocaleInfo locale) throws F1Exception
	{
		CellRecord cell = getCell(row, col);
		if (cell == null)
			return "";
		// A cell without a formula gives its entry text, so a constant comes back as a user would
		// type it.
		if (!cell.isFormula())
			return getEntry(row, col);
		TextBuffer text = book.getFormulaEngine().unparse(cell.getFormula(), book, this, row, col, locale);
		return text == null ? "" : text.toString();
	}

	/** Parses fla (with or without a leading '=') and stores it as the formula of the cell. */
	public void setFormula(int row, int col, String fla) throws F1Exception
	{
		setFormula(row, col, fla, book.getGroup().getBasicLocaleInfo(536870912));
	}

	/** Parses fla written in the locale and stores it as the formula of the cell. */
	public void setFormula(int row, int col, String fla, BasicLocaleInfo locale) throws F1Exception
	{
		checkRow(row);
		checkCol(col);
		// An empty formula clears only the value (flag 2 of clearRange); the cell's format stays.
		if (fla == null || fla.length() == 0)
		{
			clearRange(row, col, row, col, (short) 2);
			return;
		}
		if (fla.charAt(0) == '=')
			fla = fla.substring(1);
		// The '=' is already stripped, and the array check runs before parsing, so a refused cell
		// is never parsed.
		checkArrayPart(row, col);
		FormulaEngine engine = book.getFormulaEngine();
		CellPoint2 parsed = engine.parse(fla, book, this, row, col, 0x1000, null, locale);
		CellRecord old = getCell(row, col);
		// The new formula cell keeps the old cell's format, or takes the row or column fallback
		// when no cell was there.
		CellRecord cell = engine.getFormulaCell(this, old != null ? old.format : getRangeAt(row, col, 1), row, col, parsed);
		storeCell(row, col, cell);
		cellChanged(row, col);
	}

	/** What a user would type to get the cell: "=" and the formula, or the value. */
	public String getEntry(int row, int col)
	{
		CellRecord cell = getCell(row, col);
		// && binds before ||, so an empty non-formula cell gives "", while a formula whose value
		// is empty still gives its formula.
		if (cell == null || cell.isEmpty() && !cell.isFormula())
			return "";
		if (cell.isFormula())
		{
			TextBuffer text = book.getFormulaEngine().unparse(cell.getFormula(), book, this, row, col,
					book.getGroup().getBasicLocaleInfo());
			return text == null ? "" : "=" + text.toString();
		}
		// Logical values are written in upper case, which setEntry reads back as the same logical
		// value.
		if (cell.isLogical())
			return cell.isNonZero() ? "TRUE" : "FALSE";
		// a percent or a date/time is written as it is typed (4-digit year, time with seconds), so typing it back keeps the value
		com.quavivan.util.FormatSections nf = cell.isNumber() && cell.format != null ? cell.format.numberFormat : null;
		// A type 5 format writes the value times 100 followed by a percent sign, e.g. 0.25 gives
		// "25%", which setEntry's number parsing reads back.
		if (nf != null && nf.getType() == 5)
		{
			TextBuffer text = new TextBuffer();
			new com.quavivan.util.CellValue((byte) 1, cell.getNumber() * 100).formatTo(text, book.getGroup());
			return text.toString() + "%";
		}
		if (nf != null && nf.isDateFormat())
		{
			BasicLocaleInfo internal = book.getGroup().getBasicLocaleInfo(1610612736);
			// Every run of y in the date pattern becomes yyyy, so the year is always written with
			// four digits.
			String date = book.getValueFormat(14).format(book.getGroup(), internal).replaceAll("y+", "yyyy");
			String time = book.getValueFormat(book.getGroup().getExtendedLocaleInfo().getPreferredTimeFormatIndex(true)).format(book.getGroup(), internal);
			double v = cell.getNumber();
			com.quavivan.util.FormatSections entry = new com.quavivan.util.FormatSections();
			// The pattern depends on the value: below 1 it is time only, a whole number is date
			// only, anything else is date and time; e.g. 45000 gives a date, 0.5 a time and
			// 45000.5 both.
			entry.parseString(book.getGroup(), new TextBuffer(v < 1 ? time : v == Math.floor(v) ? date : date + " " + time), null, internal);
			com.quavivan.util.FormatBuffer buffer = new com.quavivan.util.FormatBuffer();
			entry.formatValue(book.getGroup(), cell, buffer);
			// a number outside the dates (negative, past 9999) is written as a number
			if (!buffer.isEmpty())
				return buffer.toString();
		}
		return getText(row, col);
	}

	/**
	 * Stores what a user typed: "=..." is a formula, TRUE and FALSE are logical values, a number
	 * (also written with grouping, currency, percent, as a fraction, date or time) is a number,
	 * anything else is text. An empty entry clears the cell's value.
	 */
	public void setEntry(int row, int col, String entry) throws F1Exception
	{
		if (entry == null || entry.length() == 0)
		{
			clearRange(row, col, row, col, (short) 2);
			return;
		}
		// A lone "=" has length 1 and is no formula; it goes on to the value checks below.
		if (entry.charAt(0) == '=' && entry.length() > 1)
		{
			setFormula(row, col, entry.substring(1), book.getGroup().getBasicLocaleInfo());
			return;
		}
		// TRUE and FALSE are matched ignoring case, so "true" becomes a logical value as well.
		if (entry.equalsIgnoreCase("TRUE") || entry.equalsIgnoreCase("FALSE"))
		{
			setLogical(row, col, entry.equalsIgnoreCase("TRUE"));
			return;
		}
		// Numbers as the locale writes them: grouping, currency, percent, fractions, dates and
		// times; the recognized built-in number format is given to a cell still in General.
		com.quavivan.util.CellValue parsed = new com.quavivan.util.CellValue();
		short[] code = new short[1];
		// The parser also reports, through code[0], a built-in number format matching how the
		// number was written; a parse that yields no number goes on to the checks below.
		if (parsed.parse(book.getGroup(), entry, code) && parsed.isNumber())
		{
			CellRecord cell = ensureCell(row, col);
			// The recognized format is applied only while the cell is in the General format (no
			// format, or index 0), so a typed date does not override a format chosen earlier.
			if (code[0] > 0 && book.getValueFormat(code[0]) != null && (cell.format == null || cell.format.numberFormatIndex == 0))
			{
				FormatEntry format = copyCellFormat(cell);
				format.numberFormat = book.getValueFormat(code[0]);
				format.numberFormatIndex = code[0];
				cell.format = book.internCellFormat(format);
			}
			// precision as displayed keeps a typed number as its format shows it (BookImpl.setPrecisionAsDisplayed)
			if (book.isPrecisionAsDisplayed())
				cell.format.numberFormat.roundValue(book.getGroup(), parsed);
			setNumber(row, col, parsed.number);
			return;
		}
		// Numbers the locale parser did not take are tried in Java's own syntax after trimming,
		// e.g. " 1e3 " stores 1000; anything else ends as text.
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

	/** Clears the formats (entryType bit 1) and the values (bit 2) of the cells in the block. */
	public void clearRange(int firstRow, int firstCol, int lastRow, int lastCol, short entryType) throws F1Exception
	{
		// entryType 3 clears both; 1 only formats; 2 only values.
		boolean formats = (entryType & 1) != 0, values = (entryType & 2) != 0;
		// Rows past the high-water mark hold no cells, so the loop stops there.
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
				// With both bits the cell is removed outright; values alone turn a formula cell
				// into a new empty cell with the same format, or clear a plain cell in place;
				// formats alone reset the format to the row or column fallback and drop
				// formatRuns.
				if (formats && values)
					cells.setCell(col, null);
				else if (values && cell.isFormula())
					cells.setCell(col, new CellRecord(this, cell.format));
				else if (values)
					cell.clear();
				else if (formats)
				{
					cell.format = getRangeAt(row, col, 1);
					cell.formatRuns = null;
				}
			}
		}
		// an array formula whose cells are all cleared is gone
		for (int i = arrayRanges.size(); values && i-- > 0;)
			if (new CellRange(firstRow, firstCol, lastRow, lastCol).contains((CellRange) arrayRanges.get(i)))
				arrayRanges.remove(i);
		// Recalculation runs even when only formats were cleared. Array formulas are dropped above
		// only when the block wholly contains them.
		cellChanged(firstRow, firstCol);
	}

	/** The last row that has a cell, or -1. */
	public int getLastRow()
	{
		// Trims lastRow in place, so later calls start from the real last row; a row whose array
		// holds no cells counts as empty.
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
		// Unlike getLastRow, passes over rows whose cells are all empty non-formula cells, such as
		// cells kept only for a format.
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
			// A formula counts even when its value is empty.
			if (cell != null && (!cell.isEmpty() || cell.isFormula()))
				return col;
		}
		return -1;
	}

	public int getLastCol()
	{
		int last = -1;
		// Scans every row up to the last one, so its cost grows with the number of rows.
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
			// An empty sheet gives the range 0,0 to -1,-1.
			range.set(0, 0, -1, -1);
			return;
		}
		int firstRow = 0;
		// The loop ends, since lastRow >= 0 means some row at or above it holds a cell.
		while (isRowEmpty(firstRow))
			firstRow++;
		// firstCol starts at lastCol and can only shrink, and each row's scan stops at the current
		// minimum. E.g. rows whose first cells are in columns 3 and 1 give firstCol 1. Format-only
		// cells count as used.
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
		// Only cells with a value or a formula occupy; format-only cells do not. The row's last
		// column is computed again on each column step.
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
		// source is indexed from the block's corner, so source[0][0] goes to firstRow, firstCol;
		// each cell goes through setNumber and so triggers its own recalculation unless noRecalc
		// is set.
		for (int row = firstRow; row <= lastRow; row++)
			for (int col = firstCol; col <= lastCol; col++)
				setNumber(row, col, source[row - firstRow][col - firstCol]);
	}

	public void copyDataToArray(int firstRow, int firstCol, int lastRow, int lastCol, double[][] dest) throws F1Exception
	{
		// dest must be at least (lastRow - firstRow + 1) by (lastCol - firstCol + 1); text and
		// missing cells give 0.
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
		// True only while the whole row list is one run that uses the default; any row with a
		// height of its own makes it false.
		return rows.findRun(0).usesDefault && rows.getHead().next == null;
	}

	public void setRowHidden(int row, boolean hidden)
	{
		// The run's other properties are passed back unchanged, so only the hidden state of this
		// one row differs.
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
		// Both ends are checked before any column changes; a lastCol below col changes nothing.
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
		// The properties other than width come from the first column's run and are applied to the
		// whole span, so columns in it that had other formats or levels take the first column's.
		FormatRun run = columns.findRun(firstCol);
		// A width of 0 also hides the columns, and any other width shows them.
		columns.setRunFormat(firstCol, lastCol, isAutomatic, run.defaultHidden, width, run.format, run.level, run.collapsed, width == 0);
		touch();
	}

	public void setRowOutlineLevel(int row, int outlineLevel, int outlineType, boolean collapsed) throws F1Exception
	{
		checkRow(row);
		// outlineType is not passed on; only the level and the collapsed flag change, then
		// outlineChanged marks the sheet and notifies the book.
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

	/** Collapses (hides the detail rows of) or expands the group whose summary is row. */
	public void setRowOutlineCollapsed(int row, boolean collapsed) throws F1Exception
	{
		checkRow(row);
		// Unlike the level setters, this neither calls touch nor notifies the book.
		rows.toggleRun(row, collapsed);
	}

	public void setColOutlineCollapsed(int col, boolean collapsed) throws F1Exception
	{
		checkCol(col);
		columns.toggleRun(col, collapsed);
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
		return mergedIndex.size() != 0;
	}

	/** The merged area holding row, col, or null. */
	public CellRange getMergedRange(int row, int col)
	{
		AreaIndex.Query q = mergedIndex.query(null, row, col, row, col);
		// Returns the first area the query finds; merged areas do not overlap, because
		// addMergedArea removes those a new area meets.
		return q.hasNext() ? (CellRange) q.next() : null;
	}

	public boolean isMergedCell(int row, int col)
	{
		return getMergedRange(row, col) != null;
	}

	/** The merged areas that meet the block. */
	public AreaIndex.Query getMergedAreas(int row1, int col1, int row2, int col2)
	{
		return mergedIndex.query(null, row1, col1, row2, col2);
	}

	/** Merges the block; merged areas it overlaps are dropped first. */
	public void addMergedArea(int row1, int col1, int row2, int col2)
	{
		removeMergedAreas(row1, col1, row2, col2);
		// A single-cell block adds nothing, so calling with one cell only unmerges the areas that
		// met it.
		if (row1 != row2 || col1 != col2)
		{
			MergedArea area = new MergedArea(row1, col1, row2, col2);
			// The area is both the value stored and the block it is indexed under.
			mergedIndex.add(area, null, area);
		}
		touch();
	}

	public void removeMergedAreas(int row1, int col1, int row2, int col2)
	{
		// Every area that meets the block is removed, even one only partly inside it; this method
		// does not call touch.
		AreaIndex.Query q = mergedIndex.query(null, row1, col1, row2, col2);
		while (q.hasNext())
			mergedIndex.remove(q.next());
	}

	void removeMergedArea(MergedArea area)
	{
		mergedIndex.remove(area);
		touch();
	}

	// Page breaks and printing

	public void addRowPageBreak(int row)
	{
		printSettings.rowBreaks.addBreak(row);
		touch();
	}

	public void addColPageBreak(int col)
	{
		printSettings.colBreaks.addBreak(col);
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

	/** The sheet's view state (frozen panes) in the first view of the book; null when no view shows it. */
	SheetOptions getViewOptions()
	{
		// Takes the first book listener that is a View; book must be set.
		for (int i = 0; i < book.getBookListenerCount(); i++)
			if (book.getBookListener(i) instanceof View)
				return ((View) book.getBookListener(i)).getSheetOptions(this);
		return null;
	}

	public void copy(Copyable other, CopyInfo info)
	{
		SheetImpl from = (SheetImpl) other;
		// With a plain CopyInfo the run lists are shared with the source instead of copied.
		BookCopyOptions options = info instanceof BookCopyOptions ? (BookCopyOptions) info : null;
		// The name is taken as it is, without setName's uniqueness check, so a copy into the same
		// book carries a duplicate name until renamed.
		name = from.name;
		visibility = from.visibility;
		sheetType = from.sheetType;
		lotusEvaluation = from.lotusEvaluation;
		pageLayout = from.pageLayout;
		rows = options != null ? from.rows.copy(options) : from.rows;
		columns = options != null ? from.columns.copy(options) : from.columns;
		cellRows = new CellRecordArray[from.cellRows.length];
		// Rows past from.lastRow are not copied even where the source table has slots for them;
		// cell rows are cloned with the same copy info.
		for (int row = 0; row <= from.lastRow && row < from.cellRows.length; row++)
			if (from.cellRows[row] != null)
				cellRows[row] = (CellRecordArray) from.cellRows[row].clone(info);
		lastRow = from.lastRow;
		mergedIndex.clear();
		// Merged areas are rebuilt as new objects, so the two sheets' indexes share none.
		for (int i = 0; i < from.mergedIndex.size(); i++)
		{
			MergedArea a = (MergedArea) from.mergedIndex.get(i);
			MergedArea copy = new MergedArea(a.getRow1(), a.getCol1(), a.getRow2(), a.getCol2());
			mergedIndex.add(copy, null, copy);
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
		rowCount = from.rowCount;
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
		// The last '!' separates the sheet name, so a quoted name that itself holds a '!' still
		// splits at the right place.
		int bang = ref.lastIndexOf('!');
		if (bang >= 0)
		{
			String sheetName = ref.substring(0, bang);
			// Surrounding single quotes are stripped before the name is compared with this
			// sheet's, ignoring case.
			if (sheetName.length() > 1 && sheetName.charAt(0) == '\'' && sheetName.endsWith("'"))
				sheetName = sheetName.substring(1, sheetName.length() - 1);
			if (!isNamed(sheetName))
				ObjConst.throwError((short) 2);
			ref = ref.substring(bang + 1);
		}
		// The whole text must match: up to three letters and ten digits, each optionally after
		// '$'. E.g. "$B$3" gives column 2 and row 3, returned as {2, 1}.
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\$?([A-Za-z]{1,3})\\$?([0-9]{1,10})").matcher(ref);
		if (!m.matches())
			ObjConst.throwError((short) 2);
		String letters = m.group(1).toUpperCase();
		int col = 0;
		for (int i = 0; i < letters.length(); i++)
			col = col * 26 + (letters.charAt(i) - 'A' + 1);
		// Parsed as a long, so ten digits cannot overflow before the range check.
		long row = Long.parseLong(m.group(2));
		if (row < 1 || row - 1 > MAX_ROW || col - 1 > MAX_COL)
			ObjConst.throwError((short) 2);
		return new int[] { (int) row - 1, col - 1 };
	}

	public String getEntry(String reference) throws F1Exception
	{
		int[] cell = parseCellReference(reference);
		// Only references to this sheet, or with no sheet at all, are accepted; parseCellReference
		// throws for any other.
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
		// Unlike getText, the cell's number format is applied, so 0.5 in a percent format reads
		// "50%".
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
		// Without view info nothing happens; otherwise the selection becomes the single cell,
		// which is also its anchor.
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
		// Returns a new range either way, so the caller may change it.
		return merged != null ? new CellRange(merged) : new CellRange(row, col, row, col);
	}

	// Array formulas

	/** The block of the array formula holding row, col, or null. */
	public RangeRef getArrayFormulaRange(int row, int col)
	{
		for (int i = 0; i < arrayRanges.size(); i++)
		{
			CellRange range = (CellRange) arrayRanges.get(i);
			// The first block holding the cell wins; setArrayFormula keeps blocks from
			// overlapping.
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
		// An existing array that meets the new block must lie wholly inside it and is replaced;
		// one the block cuts through throws before any cell is written. E.g. a new A1:C3 replaces
		// B2:C3 but is refused over B2:D4.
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
		// Parsed once at the block's top-left; every cell of the block gets a formula cell from
		// the same parsed formula.
		CellPoint2 parsed = engine.parse(fla, book, this, firstRow, firstCol, 0x1000, null, book.getGroup().getBasicLocaleInfo(536870912));
		for (int row = firstRow; row <= lastRow; row++)
			for (int col = firstCol; col <= lastCol; col++)
			{
				CellRecord old = getCell(row, col);
				storeCell(row, col, engine.getFormulaCell(this, old != null ? old.format : getRangeAt(row, col, 1), row, col, parsed));
			}
		arrayRanges.add(new CellRange(firstRow, firstCol, lastRow, lastCol));
		cellChanged(firstRow, firstCol);
	}

	/**
	 * The used range: A1 to the last row and column that have cells (Ctrl+End goes to its end, and
	 * a protected sheet's selection keeps it when it trims locked rows and columns).
	 */
	public RangeRef getActiveRange()
	{
		// Both ends are clamped at 0, so an empty sheet still gives A1 to A1.
		return new RangeRef(this, 0, 0, Math.max(getLastRow(), 0), Math.max(getLastCol(), 0));
	}

	// Hyperlinks

	public Hyperlink[] getHyperlinks()
	{
		return (Hyperlink[]) hyperlinks.toArray(new Hyperlink[hyperlinks.size()]);
	}

	Hyperlink findHyperlink(int row, int col)
	{
		// Searches from the newest link; setHyperlink keeps links from overlapping.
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
		// Any link that meets the block is removed, even one the block covers only in part.
		for (int i = hyperlinks.size(); i-- > 0;)
			if (((Hyperlink) hyperlinks.get(i)).range.intersects(firstRow, firstCol, lastRow, lastCol))
				hyperlinks.remove(i);
		// A null or empty text leaves the block without a link.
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
		// Null or empty gives 0, which isPasswordProtected reads as no password.
		if (password == null || password.length() == 0)
			return 0;
		byte[] bytes = new byte[password.length()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) password.charAt(i);
		return PasswordHash.computeVerifier(bytes, bytes.length, false);
	}

	/**
	 * Protects the sheet (writePassEnable true) or lifts its protection (false), as the book's
	 * protection does: readPermissions are the actions still allowed, and once a password is given
	 * only the same password changes or lifts the protection.
	 */
	public void setProtection(boolean writePassEnable, String password, int readPermissions)
			throws AccessDeniedException, InvalidArgumentException, BookProtectionException, F1Exception
	{
		// The old password is asked for only while the sheet is protected with a non-zero
		// verifier.
		if (protectedFlag && passwordHash != 0 && passwordVerifier(password) != passwordHash)
			throw new BookProtectionException(BookProtectionException.eInvalidPassword);
		// Turning protection off keeps protectionFlags as they were; turning it on replaces them.
		if (writePassEnable)
			protectionFlags = readPermissions;
		passwordHash = writePassEnable ? passwordVerifier(password) : 0;
		protectedFlag = writePassEnable;
		touch();
	}

	/** Turns protection on, or off when the password matches the one it was set with. */
	public void setEnableProtection(boolean enable, String password) throws F1Exception
	{
		// Turning protection on needs no password and keeps the stored verifier; turning it off
		// needs the matching password when one is set.
		if (!enable && passwordHash != 0 && passwordVerifier(password) != passwordHash)
			throw new BookProtectionException(BookProtectionException.eInvalidPassword);
		// Turning off with the right password also forgets the verifier, so the next protection
		// starts without one.
		protectedFlag = enable;
		if (!enable)
			passwordHash = 0;
		touch();
	}

	// Upkeep

	/** The number of rows up to the last one holding cells. */
	public int rowCount()
	{
		// Counts rows up to the last one with cells, unlike the rowCount field, which is the
		// settable limit getRowCount returns.
		return getLastRow() + 1;
	}

	/**
	 * Gives formats to what has none yet: runs and cells made before the book's formats were
	 * built, and runs whose format the book no longer holds, take the book's default format.
	 */
	public void refreshFormats()
	{
		CellFormatState deflt = book.getDefaultFormat();
		FormatRunList[] lists = { rows, columns };
		for (int i = 0; i < lists.length; i++)
			if (lists[i] != null)
				for (FormatRun run = lists[i].getHead(); run != null; run = run.next)
					if (run.format == null || book.cellFormats.indexOf(run.format) < 0)
						run.format = deflt;
		for (int row = 0; row <= lastRow && row < cellRows.length; row++)
		{
			CellRecordArray cells = cellRows[row];
			if (cells == null)
				continue;
			for (int col = 0; col < cells.getAllocated(); col++)
			{
				CellRecord cell = cells.getCell(col);
				// A cell without a format gets the fallback its row or column gives, which need
				// not be the default.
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
		// The row bounds are not used: every view showing this sheet refreshes as a whole.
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
		// Shrinks only when the table is longer than twice the used rows and longer than 16; e.g.
		// length 256 with last row 9 shrinks to 16 slots. getLastRow also trims lastRow first.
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
		// Drops cells, merged areas, links, array ranges, labels and the view info; formats, print
		// settings and drawings are not touched here.
		cellRows = new CellRecordArray[16];
		lastRow = -1;
		mergedIndex.clear();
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
			// The newest list covering the cell wins; a copy of its array is returned, while the
			// formats in it are shared.
			if (list.covers(row, col))
				return list.formats.clone();
		}
		return new ConditionalFormat[0];
	}

	/** The conditional formats of the first cell of the areas. */
	public ConditionalFormat[] getConditionalFormats(AreaRef[] refs)
	{
		// Only the first area's top-left cell is looked up.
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
		// A list is dropped only when each of its areas lies within one of refs; e.g. refs A1:C3
		// drop a list on B2 but keep one on B2:D4.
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
		// With null or empty formats the call only removes lists, which is how formats are cleared
		// from an area.
		if (formats != null && formats.length > 0)
		{
			// The array is cloned, so later changes to the caller's array do not reach the list.
			FormatState list = new FormatState(this, formats.clone());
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
		return ((com.f1j.ss.pivot.PivotRange2) pivotRanges.get(index)).toPivotRange();
	}

	/** Places a pivot table on the sheet. */
	public void addPivotRange(com.f1j.ss.pivot.PivotRange2 range)
	{
		// Adding the same range object twice keeps one entry; the sheet is marked modified either
		// way.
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

	/** True while an auto filter or an advanced filter in place hides rows. */
	public boolean isFiltering()
	{
		AutoFilter filter = getAutoFilter();
		// && binds before ||: true when the auto filter hides rows, or when the filter settings
		// report filtering on their own.
		return filter != null && filter.isFiltering() || filterSettings.isFiltering();
	}

	/** Shows the rows the auto filter or an advanced filter in place hides. */
	public void showAllData() throws F1Exception
	{
		AutoFilter filter = getAutoFilter();
		if (filter != null)
			filter.showAll();
		filterSettings.showAll();
	}

	/** Puts a formula read from a file (the engine's parsed form) into the cell. */
	public void setFormula(int row, int col, FormulaHandle formula) throws F1Exception
	{
		checkRow(row);
		checkCol(col);
		CellRecord old = getCell(row, col);
		// The handle must be a CellPoint2; unlike the text setter, no array-formula check runs and
		// nothing is parsed.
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
				// Both condition formulas are marked when present; formats without a second
				// formula pass over it.
				if (format.m_formula1.formula != null)
					format.m_formula1.formula.setUsed();
				if (format.m_formula2.formula != null)
					format.m_formula2.formula.setUsed();
			}
		}
	}

	// Sheet data

	public SheetImpl getSheetData()
	{
		return this;
	}

	/** The number of row slots the sheet holds cells in (one past the last row with cells). */
	public int getRowLimit()
	{
		return getLastRow() + 1;
	}

	public FormatRun getRowRun(int row)
	{
		return rows.findRun(row);
	}

	public FormatRun getColRun(int col)
	{
		return columns.findRun(col);
	}

	/** The sheet's name, or its name with its hidden state marked when the mask is not ignored. */
	public String getDisplayText(boolean ignoreMask)
	{
		String text = getName();
		// Any state other than visible, hidden or very hidden, wraps the name in parentheses, e.g.
		// "(Sheet2)".
		if (!ignoreMask && visibility != 0)
			return "(" + text + ")";
		return text;
	}

	public boolean isCellLocked(int row, int col)
	{
		// An empty cell is locked or not by its row's, column's or the book's format.
		return getRangeForCell(getCell(row, col), row, col, 1).locked;
	}

	/**
	 * The format of the headers of rows, columns and the corner (rowFormat, columnFormat and
	 * sheetFormat once they are formatted), else the book's default format.
	 */
	public CellFormatState getRowHeaderFormat()
	{
		return rowFormat != null ? rowFormat : book.getDefaultFormat();
	}

	public CellFormatState getColHeaderFormat()
	{
		return columnFormat != null ? columnFormat : book.getDefaultFormat();
	}

	public CellFormatState getCornerFormat()
	{
		return sheetFormat != null ? sheetFormat : book.getDefaultFormat();
	}

	/**
	 * The format the cell shows: its own, or the row's or column's; a conditional format of the
	 * cell whose condition holds is put over it.
	 */
	public CellFormatState getEffectiveFormat(CellRecord cell, int row, int col, CellFormatState format)
	{
		if (format == null)
			format = getRangeForCell(cell, row, col, 1);
		// Only the newest list covering the cell is tried: the loop breaks after it whether a
		// format matched or not.
		for (int i = conditionalLists.size(); i-- > 0;)
		{
			FormatState list = (FormatState) conditionalLists.get(i);
			if (!list.covers(row, col))
				continue;
			// Conditions are evaluated against the top-left of the list's first area, so relative
			// references in them shift for each covered cell.
			CellRange first = list.areas.get(0);
			// The first format whose condition holds is put over the base format; formats without
			// a format of their own are passed over.
			for (int j = 0; j < list.formats.length; j++)
				if (list.formats[j].format != null && list.formats[j].holds(this, first.getRow1(), first.getCol1(), row, col))
					return list.formats[j].format.applyOver(format, row, col);
			break;
		}
		return format;
	}

	// Entries typed by the user

	/** Appends what a user would type to get the cell (with the '=' of a formula when asked). */
	public void readEntry(int row, int col, boolean withEquals, TextBuffer text)
	{
		String entry = getEntry(row, col);
		// The '=' is dropped when withEquals is false, so a formula cell appends just its formula
		// text.
		if (!withEquals && entry.startsWith("="))
			entry = entry.substring(1);
		text.appendString(entry);
	}

	/**
	 * Stores typed text in the cell as setEntry does, after checking the cell may be edited.
	 * Returns true when the cell took the entry.
	 */
	public boolean storeEntry(SheetWindow window, BasicLocaleInfo locale, int row, int col, TextBuffer text) throws F1Exception
	{
		checkAccess(row, col, row, col, (short) 1);
		setEntry(row, col, text.toString());
		// Returns true whenever neither checkAccess nor setEntry throws.
		return true;
	}

	/**
	 * Throws when the sheet is protected and a locked cell of the block would change: a cell's own
	 * format, or for empty cells the row's, column's or book's format, says whether it is locked.
	 */
	public void checkAccess(int row1, int col1, int row2, int col2, short mask) throws AccessDeniedException
	{
		// An unprotected sheet, or a zero mask, checks nothing.
		if (!protectedFlag || mask == 0)
			return;
		// Rows with cells are checked cell by cell up to their last cell; the rest of each row is
		// judged by one sample, the fallback format at the first column past its cells.
		int last = Math.min(row2, getLastRow());
		for (int row = Math.max(0, row1); row <= last; row++)
		{
			int lastCol = Math.min(col2, getLastColForRow(row));
			for (int col = Math.max(0, col1); col <= lastCol; col++)
				if (getRangeForCell(getCell(row, col), row, col, 1).locked)
					throw new AccessDeniedException();
			if (lastCol < col2 && getRangeAt(row, Math.max(lastCol + 1, col1), 1).locked)
				throw new AccessDeniedException();
		}
		// Rows past the last row with cells are judged by a single sample, at the first such row
		// and col1.
		if (row2 > last && getRangeAt(Math.max(row1, last + 1), col1, 1).locked)
			throw new AccessDeniedException();
	}

	/**
	 * Grows range (a single cell) to the block of filled cells around it: rows and columns next to
	 * the block that hold a value in its span are taken in until none is left.
	 */
	public void expandArea(CellRange range, int flags)
	{
		int r1 = range.getRow1(), c1 = range.getCol1(), r2 = range.getRow2(), c2 = range.getCol2();
		boolean grown = true;
		// Each pass tests the row above and below, one column wider on each side, and the column
		// left and right, one row taller, so diagonal neighbours join; it repeats until a pass
		// grows nothing. E.g. from B2 with a value at A1, the row above gains row 0, then the left
		// column gains column 0, giving A1:B2.
		while (grown)
		{
			grown = false;
			if (r1 > 0 && isRangeOccupied(r1 - 1, Math.max(0, c1 - 1), r1 - 1, Math.min(MAX_COL, c2 + 1)))
			{
				r1--;
				grown = true;
			}
			if (r2 < MAX_ROW && isRangeOccupied(r2 + 1, Math.max(0, c1 - 1), r2 + 1, Math.min(MAX_COL, c2 + 1)))
			{
				r2++;
				grown = true;
			}
			if (c1 > 0 && isRangeOccupied(Math.max(0, r1 - 1), c1 - 1, Math.min(MAX_ROW, r2 + 1), c1 - 1))
			{
				c1--;
				grown = true;
			}
			if (c2 < MAX_COL && isRangeOccupied(Math.max(0, r1 - 1), c2 + 1, Math.min(MAX_ROW, r2 + 1), c2 + 1))
			{
				c2++;
				grown = true;
			}
		}
		range.set(r1, c1, r2, c2);
	}

	private boolean hasValue(int row, int col)
	{
		CellRecord cell = getCell(row, col);
		return cell != null && (!cell.isEmpty() || cell.isFormula());
	}

	/**
	 * Moves point to the edge of the data in a direction (0 up, 1 down, 2 left, 3 right), as
	 * Control and an arrow key do: from a filled cell next to a filled one, to the last filled cell
	 * of the run; otherwise to the next filled cell, or the sheet's edge.
	 */
	public void findDataEdge(short direction, CellPoint point)
	{
		int row = point.getRow(), col = point.getColumn();
		int dr = direction == 0 ? -1 : direction == 1 ? 1 : 0;
		int dc = direction == 2 ? -1 : direction == 3 ? 1 : 0;
		int lastRow = Math.max(getLastRow(), row), lastCol = Math.max(getLastCol(), col);
		// When the start cell and the one next to it both hold values, the move runs to the last
		// value of that run; otherwise it looks for the next value.
		boolean inData = hasValue(row, col) && inSheet(row + dr, col + dc) && hasValue(row + dr, col + dc);
		while (inSheet(row + dr, col + dc))
		{
			// Moving down or right past the last used row or column with no value ahead jumps
			// straight to the sheet's edge instead of stepping through empty rows.
			if (!inData && (dr > 0 && row >= lastRow || dc > 0 && col >= lastCol))
			{
				row = dr > 0 ? MAX_ROW : row;
				col = dc > 0 ? MAX_COL : col;
				break;
			}
			row += dr;
			col += dc;
			boolean filled = hasValue(row, col);
			// In a run, the move stops on the last filled cell before an empty one or the sheet's
			// edge. E.g. down from A1 with values in A1:A4 stops at A4; from A5 with the next
			// value at A9, it stops at A9.
			if (inData)
			{
				if (!inSheet(row + dr, col + dc) || !hasValue(row + dr, col + dc))
					break;
			}
			else if (filled)
				break;
		}
		// CellPoint.set takes the column first.
		point.set(col, row);
	}

	private static boolean inSheet(int row, int col)
	{
		return row >= 0 && row <= MAX_ROW && col >= 0 && col <= MAX_COL;
	}

	// Formula text

	/** The formula of the cell as text in the locale (without '='), or "" when it has none. */
	public String getFormulaText(CellRecord cell, int row, int col, BasicLocaleInfo locale)
	{
		if (cell == null || !cell.isFormula())
			return "";
		TextBuffer text = book.getFormulaEngine().unparse(cell.getFormula(), book, this, row, col, locale);
		return text == null ? "" : text.toString();
	}

	/** Parses text as a formula at row, col into parsed (a new one when null). */
	public ParsedFormula parseFormula(String text, int row, int col, int flags, ParsedFormula parsed, BasicLocaleInfo locale) throws F1Exception
	{
		// The same formula text is accepted with or without a leading '='.
		if (text.length() > 0 && text.charAt(0) == '=')
			text = text.substring(1);
		CellPoint2 formula = book.getFormulaEngine().parse(text, book, this, row, col, flags, null, locale);
		if (parsed == null)
			parsed = new ParsedFormula();
		parsed.setFormula(formula);
		return parsed;
	}

	/** The occupied cell at row, col, or null. */
	public CellEntry getFirstCellAt(int row, int col)
	{
		CellRecord cell = getCell(row, col);
		return cell == null ? null : new CellEntry(this, row, col, cell);
	}

	/** The next occupied cell of the row after col, or null. */
	public CellEntry getSecondCellAt(int row, int col)
	{
		int last = getLastColForRow(row);
		// Any cell counts, including cells that hold only a format.
		for (int c = col + 1; c <= last; c++)
			if (getCell(row, c) != null)
				return new CellEntry(this, row, c, getCell(row, c));
		return null;
	}

	/** The next occupied cell of the column below row, or null. */
	public CellEntry getThirdCellAt(int row, int col)
	{
		int last = getLastRow();
		for (int r = row + 1; r <= last; r++)
			if (getCell(r, col) != null)
				return new CellEntry(this, r, col, getCell(r, col));
		return null;
	}

	/** Puts the value of the cell into op (empty when the cell is). */
	public void loadContents(int row, int col, com.quavivan.util.CellValue op)
	{
		CellRecord cell = getCell(row, col);
		if (cell == null)
			op.clear();
		else
			op.copyFrom(cell);
	}

	/** The formulas of the sheet are parsed again from their text (after names or links changed). */
	public void resetFormulas()
	{
		int last = getLastRow();
		for (int row = 0; row <= last; row++)
		{
			CellRecordArray cells = getRowCells(row);
			if (cells == null)
				continue;
			for (int col = 0; col < cells.getAllocated(); col++)
			{
				CellRecord cell = cells.getCell(col);
				if (cell != null && cell.isFormula())
				{
					// Each formula is written out and parsed again through setFormula; one whose
					// text no longer parses keeps its old formula, since the exception is
					// swallowed. Each successful one triggers its own recalculation unless
					// noRecalc is set.
					String text = getFormulaText(cell, row, col, book.getGroup().getBasicLocaleInfo(536870912));
					try
					{
						setFormula(row, col, text);
					}
					catch (F1Exception e)
					{
					}
				}
			}
		}
	}

	// Locking

	public void lockSheet()
	{
		// The lock belongs to the book's group, not to this sheet alone; unlockSheet releases the
		// same lock.
		book.getGroup().getLock();
	}

	public void unlockSheet()
	{
		book.getGroup().releaseLock();
	}

	// Pivot ranges by name

	public com.f1j.ss.pivot.PivotRange2 findPivotRange(TextBuffer name)
	{
		for (int i = 0; i < pivotRanges.size(); i++)
		{
			com.f1j.ss.pivot.PivotRange2 range = (com.f1j.ss.pivot.PivotRange2) pivotRanges.get(i);
			TextBuffer n = range.getTableName();
			if (n != null && n.toString().equalsIgnoreCase(name.toString()))
				return range;
		}
		return null;
	}

	/** The pivot range whose block holds the area, or null. */
	public com.f1j.ss.pivot.PivotRange2 findPivotTable(AreaRef area)
	{
		for (int i = 0; i < pivotRanges.size(); i++)
		{
			com.f1j.ss.pivot.PivotRange2 range = (com.f1j.ss.pivot.PivotRange2) pivotRanges.get(i);
			CellRange r = range.getRange();
			if (r != null && r.intersects(area))
				return range;
		}
		return null;
	}

	/** A name no pivot range of the sheet has: base (or "PivotTable") and the first free number. */
	public TextBuffer createPivotRangeName(TextBuffer base)
	{
		String prefix = base == null ? "PivotTable" : base.toString();
		// E.g. with PivotTable1 and PivotTable2 taken, gives PivotTable3; names are compared
		// ignoring case.
		for (int n = 1;; n++)
		{
			TextBuffer name = new TextBuffer(prefix + n);
			if (findPivotRange(name) == null)
				return name;
		}
	}

	/** True when the block does not cut through an array formula or a pivot range. */
	public boolean allowsArea(AreaRef area)
	{
		for (int i = 0; i < arrayRanges.size(); i++)
		{
			CellRange r = (CellRange) arrayRanges.get(i);
			// A block that wholly contains an array or pivot range is allowed; one that only cuts
			// through it is not.
			if (r.intersects(area) && !area.contains(r))
				return false;
		}
		for (int i = 0; i < pivotRanges.size(); i++)
		{
			CellRange r = ((com.f1j.ss.pivot.PivotRange2) pivotRanges.get(i)).getRange();
			if (r != null && r.intersects(area) && !area.contains(r))
				return false;
		}
		return true;
	}

	// Filters

	public boolean hasRowFilter()
	{
		return filterSettings.hasAutoFilter();
	}

	public AutoFilter getRowFilter()
	{
		return filterSettings.getAutoFilter();
	}

	// Copying and moving cells

	/**
	 * Copies one cell to another place: values and formats as they are, formulas with their
	 * relative references moved by the distance of the copy.
	 * flags: 1 values and formulas, 2 formats (0 or 3 for both), 0x100 a formula's result in place of
	 * the formula; skipBlanks leaves the target of an
	 * empty source cell as it is.
	 */
	void copyCell(SheetImpl from, int srcRow, int srcCol, int row, int col, int flags, boolean skipBlanks, boolean moveRefs) throws F1Exception
	{
		// A flags value of 0 copies both values and formats.
		if (flags == 0)
			flags = 3;
		CellRecord src = from.getCell(srcRow, srcCol);
		// An empty source, missing or empty and not a formula, leaves the target alone under
		// skipBlanks.
		if (src == null || src.isEmpty() && !src.isFormula())
		{
			if (skipBlanks)
				return;
			// A missing source copied with both values and formats removes the target cell
			// outright.
			if (src == null && (flags & 3) == 3)
			{
				removeCell(row, col);
				return;
			}
		}
		CellRecord old = getCell(row, col);
		// Copying formats takes the source's format, or the source's fallback when it has no cell;
		// otherwise the target keeps its own format or fallback.
		CellFormatState format = (flags & 2) != 0 ? (src != null ? src.format : from.getRangeAt(srcRow, srcCol, 1))
				: (old != null ? old.format : getRangeAt(row, col, 1));
		if ((flags & 1) == 0)
		{
			// A format-only copy makes a target cell only when the format differs from what the
			// empty cell shows anyway.
			if (old != null || format != getRangeAt(row, col, 1))
				ensureCell(row, col).format = format;
			return;
		}
		if (src != null && src.isFormula() && (flags & 0x100) == 0 && moveRefs)
		{
			// as a sort moves formulas: relative references keep their offsets, off the sheet #REF!;
			// into another book, references to other sheets keep the source book's (BaseRef.resolveRange)
			FormulaEngine engine = book.getFormulaEngine();
			// A formula from another book is first relocated through BookCopyOptions; the engine
			// then copies it with the row and column distance of the copy.
			CellPoint2 formula = from.book == book ? src.getFormula() : src.getFormula().relocate(new BookCopyOptions(this, from));
			storeCell(row, col, engine.getFormulaCell(this, format, row, col, engine.copyFormula(formula, srcRow, srcCol, row - srcRow, col - srcCol)));
			return;
		}
		if (src != null && src.isFormula() && (flags & 0x100) == 0)
		{
			// Without moveRefs the formula text is parsed again at the target unchanged, so its
			// references still point at the same cells as in the source.
			String text = from.getFormulaText(src, srcRow, srcCol, book.getGroup().getBasicLocaleInfo(536870912));
			setFormula(row, col, moveRefs ? shiftReferences(text, row - srcRow, col - srcCol) : text);
			getCell(row, col).format = format;
			return;
		}
		// The remaining case copies the source's value into a new cell that belongs to this sheet
		// and takes the chosen format.
		CellRecord cell = new CellRecord(this, format);
		if (src != null)
		{
			cell.copyFrom(src, null);
			cell.sheet = this;
			cell.format = format;
		}
		storeCell(row, col, cell);
	}

	/**
	 * Groups 1 and 3 are the optional '$' before the column and the row, 2 the letters, 4 the
	 * digits. The lookbehind rejects a match after a letter, digit, '_', '.' or '$'; the lookahead
	 * rejects one followed by a letter, digit, '(' or '!', so LOG10( is left alone.
	 */
	private static final java.util.regex.Pattern A1_REFERENCE = java.util.regex.Pattern
			.compile("(?<![A-Za-z0-9_.$])(\\$?)([A-Za-z]{1,3})(\\$?)([0-9]{1,10})(?![A-Za-z0-9_(!])");

	/**
	 * The formula text with its relative A1 references moved by rows and columns, as a copy of the
	 * formula that distance away needs them; absolute ($) parts stay, text in quotes is left
	 * alone, and a reference moved off the sheet becomes #REF!.
	 */
	static String shiftReferences(String formula, int rows, int cols)
	{
		// Zero distance returns the same string.
		if (rows == 0 && cols == 0)
			return formula;
		StringBuffer out = new StringBuffer();
		int i = 0, n = formula.length();
		while (i < n)
		{
			char c = formula.charAt(i);
			// Quoted text and quoted sheet names are copied unchanged; a doubled quote inside
			// stays within the quoted run, and an unclosed quote runs to the end.
			if (c == '"' || c == '\'')
			{
				int end = formula.indexOf(c, i + 1);
				while (end >= 0 && end + 1 < n && formula.charAt(end + 1) == c)
					end = formula.indexOf(c, end + 2);
				end = end < 0 ? n : end + 1;
				out.append(formula, i, end);
				i = end;
				continue;
			}
			int next = i;
			// The unquoted stretch up to the next quote is matched on its own.
			while (next < n && formula.charAt(next) != '"' && formula.charAt(next) != '\'')
				next++;
			java.util.regex.Matcher m = A1_REFERENCE.matcher(formula.substring(i, next));
			StringBuffer part = new StringBuffer();
			while (m.find())
			{
				int col = 0;
				String letters = m.group(2).toUpperCase();
				for (int k = 0; k < letters.length(); k++)
					col = col * 26 + (letters.charAt(k) - 'A' + 1);
				long row = Long.parseLong(m.group(4));
				// A match that is no valid cell to begin with, such as a column past MAX_COL, is
				// left as it was written.
				if (col - 1 > MAX_COL || row < 1 || row - 1 > MAX_ROW)
					continue;
				// Only the parts without '$' move: with rows 1 and cols 1, "A1+$B$2+$C3" becomes
				// "B2+$B$2+$C4".
				if (m.group(1).length() == 0)
					col += cols;
				if (m.group(3).length() == 0)
					row += rows;
				// A reference moved off the sheet becomes #REF!, e.g. A1 moved up one row.
				String ref = col < 1 || col - 1 > MAX_COL || row < 1 || row - 1 > MAX_ROW ? "#REF!"
						: m.group(1) + columnName(col - 1) + m.group(3) + row;
				// quoteReplacement keeps a '$' in the new reference from being read as a group
				// reference.
				m.appendReplacement(part, java.util.regex.Matcher.quoteReplacement(ref));
			}
			m.appendTail(part);
			out.append(part);
			i = next;
		}
		return out.toString();
	}

	/**
	 * Copies the block (Sheet order: rows, then columns) to the block on toSheet. A target larger
	 * than the source repeats the source; a smaller one takes the source's size.
	 */
	public void copyRange(int fromFirstRow, int fromLastRow, int fromFirstCol, int fromLastCol, Sheet toSheet,
			int toFirstRow, int toLastRow, int toFirstCol, int toLastCol, short copyFlag) throws F1Exception
	{
		// Reorders the Sheet-style arguments (first row, last row, first column, last column) into
		// copyBlock's corner order.
		copyBlock(this, fromFirstRow, fromFirstCol, fromLastRow, fromLastCol, (SheetImpl) toSheet, toFirstRow, toFirstCol,
				toLastRow, toLastCol, copyFlag, false);
	}

	static void copyBlock(SheetImpl from, int r1, int c1, int r2, int c2, SheetImpl to, int tr1, int tc1, int tr2, int tc2,
			int flags, boolean skipBlanks) throws F1Exception
	{
		copyBlock(from, r1, c1, r2, c2, to, tr1, tc1, tr2, tc2, flags, skipBlanks, true);
	}

	/** As copyBlock; a move (moveRefs false) keeps the references of formulas as they are. */
	static void copyBlock(SheetImpl from, int r1, int c1, int r2, int c2, SheetImpl to, int tr1, int tc1, int tr2, int tc2,
			int flags, boolean skipBlanks, boolean moveRefs) throws F1Exception
	{
		int rows = r2 - r1 + 1, cols = c2 - c1 + 1;
		// The target repeats the source only in whole multiples: a 2-row source into a 6-row
		// target copies three times, into a 5-row target only once, and a 1-row target still takes
		// both rows.
		int tRows = Math.max(rows, tr2 - tr1 + 1), tCols = Math.max(cols, tc2 - tc1 + 1);
		if (tRows % rows != 0)
			tRows = rows;
		if (tCols % cols != 0)
			tCols = cols;
		// When source and target overlap on one sheet, the source is read from a copy.
		SheetImpl src = from;
		// The overlap test uses the real target size; when the blocks overlap, the source cells
		// are read from a scratch sheet, so writes into the target cannot overwrite cells not yet
		// read.
		if (from == to && new CellRange(r1, c1, r2, c2).intersects(tr1, tc1, tr1 + tRows - 1, tc1 + tCols - 1))
		{
			// The scratch sheet has noRecalc set and holds the same cell objects, not copies.
			src = new SheetImpl(from.book, from.index, true);
			src.initialize(true);
			for (int r = 0; r < rows; r++)
				for (int c = 0; c < cols; c++)
				{
					CellRecord cell = from.getCell(r1 + r, c1 + c);
					if (cell != null)
						src.storeCell(r1 + r, c1 + c, cell);
				}
		}
		// Recalculation is held off for the whole copy and restored in finally; one cellChanged at
		// the target corner follows.
		boolean recalc = to.noRecalc;
		to.noRecalc = true;
		try
		{
			// r % rows and c % cols pick the source cell, so repeated copies cycle through the
			// source.
			for (int r = 0; r < tRows; r++)
				for (int c = 0; c < tCols; c++)
					to.copyCell(src, r1 + r % rows, c1 + c % cols, tr1 + r, tc1 + c, flags, skipBlanks, moveRefs);
			// an array formula inside the block stays one at the target
			for (int i = 0, n = from.arrayRanges.size(); moveRefs && (flags & 0x101) != 0x100 && i < n; i++)
			{
				// Arrays are carried only when references move and flags is not 0x100 without bit
				// 1; only arrays wholly inside the source are added, shifted to the first copy.
				CellRange a = (CellRange) from.arrayRanges.get(i);
				if (new CellRange(r1, c1, r2, c2).contains(a))
					to.arrayRanges.add(new CellRange(a.getRow1() - r1 + tr1, a.getCol1() - c1 + tc1, a.getRow2() - r1 + tr1, a.getCol2() - c1 + tc1));
			}
		}
		finally
		{
			to.noRecalc = recalc;
		}
		to.cellChanged(tr1, tc1);
	}

	public void copyRangeWithOptions(AreaRef fromRange, Sheet fromSheet, AreaRef toRange, Sheet toSheet, short copyFlag,
			boolean skipBlanks, short copyResultAs, boolean filteredOnly) throws AccessDeniedException, DataConflictException,
			InvalidArgumentException, F1Exception
	{
		SheetImpl from = (SheetImpl) fromSheet;
		SheetImpl to = (SheetImpl) toSheet;
		if (!filteredOnly)
		{
			copyBlock(from, fromRange.getRow1(), fromRange.getCol1(), fromRange.getRow2(), fromRange.getCol2(), to,
					toRange.getRow1(), toRange.getCol1(), toRange.getRow2(), toRange.getCol2(), copyFlag, skipBlanks);
			return;
		}
		// Only the rows a filter shows are copied, one after another.
		int target = toRange.getRow1();
		for (int row = fromRange.getRow1(); row <= fromRange.getRow2(); row++)
			if (!from.isRowHidden(row))
			{
				copyBlock(from, row, fromRange.getCol1(), row, fromRange.getCol2(), to, target, toRange.getCol1(), target,
						toRange.getCol2(), copyFlag, skipBlanks);
				target++;
			}
	}

	/**
	 * Moves (or, with keep, copies) the cells of source to target on toSheet; the cells left behind
	 * by a move are cleared. Formulas are parsed again at their new place.
	 */
	public void moveRange(CellRange source, SheetImpl toSheet, CellRange target, Object listener, short flags, boolean keep,
			short pasteFlags, boolean transpose, boolean skipBlanks) throws F1Exception
	{
		int r1 = source.getRow1(), c1 = source.getCol1(), r2 = source.getRow2(), c2 = source.getCol2();
		// Only the target's top-left corner is read; the target's size is taken from the source.
		int tr = target.getRow1(), tc = target.getCol1();
		// formulas keep their relative references; for a move, the fixup below reads them from their old place
		if (transpose)
			for (int r = r1; r <= r2; r++)
				for (int c = c1; c <= c2; c++)
					copyBlock(this, r, c, r, c, toSheet, tr + c - c1, tc + r - r1, tr + c - c1, tc + r - r1, 3, skipBlanks, true);
		else
			copyBlock(this, r1, c1, r2, c2, toSheet, tr, tc, tr + r2 - r1, tc + c2 - c1, 3, skipBlanks, true);
		// With keep set, the source cells and array ranges stay and no reference fixup runs. A
		// transposed copy goes cell by cell, sending source (r1 + i, c1 + j) to (tr + j, tc + i).
		if (!keep)
		{
			// Clearing the source is done with recalculation held off and restored in finally.
			boolean recalc = noRecalc;
			noRecalc = true;
			try
			{
				// When moving within one sheet, cells the target now covers are kept, so an
				// overlapping move does not erase what it just wrote.
				for (int row = r1; row <= Math.min(r2, getLastRow()); row++)
					for (int col = c1; col <= c2; col++)
						if (toSheet != this || !new CellRange(tr, tc, tr + r2 - r1, tc + c2 - c1).contains(row, col))
							removeCell(row, col);
				// An array range wholly inside the source is dropped, unless it also lies inside
				// the target on the same sheet.
				for (int i = arrayRanges.size(); i-- > 0;)
					if (source.contains((CellRange) arrayRanges.get(i)) && (toSheet != this || !new CellRange(tr, tc, tr + r2 - r1, tc + c2 - c1).contains((CellRange) arrayRanges.get(i))))
						arrayRanges.remove(i);
			}
			finally
			{
				noRecalc = recalc;
			}			// formulas that referred to the moved cells follow them
			if (book != null)
			{
				// The engine maps references to the source block onto the target block, also when
				// the target is on another book.
				int n = getSheetNumber(), m = toSheet.getSheetNumber();
				book.getFormulaEngine().fixup(book, n, r1, c1, n, r2, c2, toSheet.book, m, tr, tc, m, tr + r2 - r1, tc + c2 - c1, 0x40 | (toSheet.book == book ? 0x4 : 0));
			}
		}
		// Recalculation is left to commitMove or endMove, which check pendingRecalc.
		pendingRecalc = true;
	}

	/**
	 * Moves the cells of the block by rowOffset rows and colOffset columns (cells an insert pushes
	 * out, or pulls back after a delete); what the move passes over is replaced and what it leaves
	 * is cleared. Merged areas inside the block move with it.
	 */
	public void shiftCells(int row1, int col1, int row2, int col2, int rowOffset, int colOffset, boolean expand,
			boolean contract, boolean update, int flags) throws F1Exception
	{
		// A zero offset changes nothing, not even the modified flag.
		if (rowOffset == 0 && colOffset == 0)
			return;
		int lastRow = Math.min(row2, getLastRow());
		// Cells are lifted out first and put back after the target area is cleared, so an
		// overlapping shift, e.g. one row down, never reads a cell it has already overwritten.
		ArrayList moved = new ArrayList();
		for (int row = Math.max(0, row1); row <= lastRow; row++)
		{
			CellRecordArray cells = getRowCells(row);
			if (cells == null)
				continue;
			int end = Math.min(col2, cells.getAllocated() - 1);
			for (int col = Math.max(0, col1); col <= end; col++)
			{
				CellRecord cell = cells.getCell(col);
				if (cell == null)
					continue;
				// Each entry pairs the cell's new position with the cell object; the old slot is
				// emptied at once.
				moved.add(new Object[] { new int[] { row + rowOffset, col + colOffset }, cell });
				cells.setCell(col, null);
			}
		}
		// anchors that follow cells (report bands) and data ranges inside the block move with it,
		// before its cells do
		CellRange block = new CellRange(row1, col1, row2, col2);
		// Only anchors of the cell kind are queried, and only those wholly inside the block move;
		// each is removed and added again under its new range.
		for (AreaIndex.Query aq = anchorIndex.query(Integer.valueOf(DrawingAnchor.CELL_KIND), row1, col1, row2, col2); aq.hasNext();)
		{
			CellAnchor a = (CellAnchor) aq.next();
			if (block.contains(a.getRange()))
			{
				anchorIndex.remove(a);
				a.setRange(new CellRange(a.getRow1() + rowOffset, a.getCol1() + colOffset, a.getRow2() + rowOffset, a.getCol2() + colOffset));
				anchorIndex.add(a, Integer.valueOf(a.getKind()), a.getRange());
			}
		}
		// An array range inside the block is moved in place: the stored CellRange itself is
		// offset.
		for (int i = 0; i < arrayRanges.size(); i++)
			if (block.contains((CellRange) arrayRanges.get(i)))
				((CellRange) arrayRanges.get(i)).offset(rowOffset, colOffset);
		// Data ranges, when any were made, move the same way, and only when wholly inside the
		// block.
		for (int i = 0; dataRanges != null && i < dataRanges.getSize(); i++)
		{
			CellRange r = dataRanges.getDataRange(i).getRange();
			if (block.contains(r))
				r.set(r.getRow1() + rowOffset, r.getCol1() + colOffset, r.getRow2() + rowOffset, r.getCol2() + colOffset);
		}
		// The cells the moved block now covers give way.
		int tr1 = Math.max(0, row1 + rowOffset), tc1 = Math.max(0, col1 + colOffset);
		// The target box is clipped to the sheet; its cells are removed before the moved cells are
		// stored.
		int tr2 = Math.min(MAX_ROW, row2 + rowOffset), tc2 = Math.min(MAX_COL, col2 + colOffset);
		for (int row = tr1; row <= Math.min(tr2, getLastRow()); row++)
			for (int col = tc1; col <= tc2 && col <= getLastColForRow(row); col++)
				removeCell(row, col);
		boolean recalc = noRecalc;
		noRecalc = true;
		try
		{
			for (int i = 0; i < moved.size(); i++)
			{
				Object[] m = (Object[]) moved.get(i);
				int[] at = (int[]) m[0];
				// Cells pushed off the sheet are dropped.
				if (!inSheet(at[0], at[1]))
					continue;
				storeCell(at[0], at[1], (CellRecord) m[1]);
			}
		}
		finally
		{
			noRecalc = recalc;
		}
		// whole rows or columns pulled back over deleted ones take their heights, widths and flags along
		if (contract && col1 <= 0 && col2 >= MAX_COL)
			rows.insertRows(row1 + rowOffset, row1, MAX_ROW - row1 + 1);
		if (contract && row1 <= 0 && row2 >= MAX_ROW)
			columns.insertRows(col1 + colOffset, col1, MAX_COL - col1 + 1);
		// formulas that refer into the moved block follow it
		if (book != null)
		{
			int n = getSheetNumber();
			int fixupFlags = 0x4 | (expand ? 0x10 | 0x80 : contract ? 0x20 | 0x80 | 0x1 : 0x40);
			book.getFormulaEngine().fixup(book, n, row1, col1, n, row2, col2, book, n, tr1, tc1, n, tr2, tc2, fixupFlags);
		}
		// Merged areas meeting the block are removed; those wholly inside come back moved, while
		// those only partly inside are not added again.
		AreaIndex.Query q = mergedIndex.query(null, row1, col1, row2, col2);
		while (q.hasNext())
		{
			MergedArea a = (MergedArea) q.next();
			mergedIndex.remove(a);
			if (block.contains(a))
			{
				MergedArea b = new MergedArea(a.getRow1() + rowOffset, a.getCol1() + colOffset, a.getRow2() + rowOffset,
						a.getCol2() + colOffset);
				mergedIndex.add(b, null, b);
			}
		}
		// The pivot ranges of every sheet of the book are given the shift, not only this sheet's.
		for (int s = 0; book != null && s < book.getSheetCount(); s++)
			for (int i = 0; i < book.getSheet(s).getPivotRangeCount(); i++)
				book.getSheet(s).getPivotRangeAt(i).shift(this, block, rowOffset, colOffset);
		// Links wholly inside the block move; links wholly inside the target box that did not move
		// are removed.
		for (int i = hyperlinks.size(); i-- > 0;)
		{
			CellRange link = ((Hyperlink) hyperlinks.get(i)).range;
			if (block.contains(link))
				link.offset(rowOffset, colOffset);
			else if (new CellRange(tr1, tc1, tr2, tc2).contains(link))
				hyperlinks.remove(i);
		}
		pendingRecalc = true;
		touch();
	}

	/**
	 * Inserts blank cells over the block: type 1 moves the cells right of it (4 whole columns),
	 * type 2 the cells below it (3 whole rows) out of the way by the block's size.
	 */
	public void insertRange(int row1, int col1, int row2, int col2, boolean shift, short clearFlags, short insertType,
			boolean update, boolean a, boolean b, boolean c) throws F1Exception
	{
		// The block is cleared first when clearFlags asks for formats or values.
		if ((clearFlags & 3) != 0)
			clearRange(row1, col1, row2, col2, (short) (clearFlags & 3));
		// Types 4 and 3 first widen the block to whole columns or whole rows, then fall through to
		// 1 and 2.
		switch (insertType)
		{
			case 4:
				row1 = 0;
				row2 = MAX_ROW;
			case 1:
				// Cells from col1 up to the column that lands on MAX_COL move right by the block's
				// width; e.g. inserting at C:D, 2 wide, moves C through MAX_COL - 2 right by 2.
				shiftCells(row1, col1, row2, MAX_COL - (col2 - col1 + 1), 0, col2 - col1 + 1, true, false, update, 0);
				// For whole columns, the column runs (widths, formats, levels) are shifted as
				// well.
				if (insertType == 4)
					columns.insertRows(col1 + col2 - col1 + 1, col1, MAX_COL - col2);
				break;
			case 3:
				col1 = 0;
				col2 = MAX_COL;
			case 2:
			default:
				// Any type other than 1, 3 or 4 shifts down: cells from row1 up to the row that
				// lands on MAX_ROW move down by the block's height.
				shiftCells(row1, col1, MAX_ROW - (row2 - row1 + 1), col2, row2 - row1 + 1, 0, true, false, update, 0);
				if (insertType == 3)
					rows.insertRows(row2 + 1, row1, MAX_ROW - row2);
				break;
		}
	}

	/** Set by a structure change that has not yet been committed; commit recalculates. */
	private boolean pendingRecalc;

	private void commitChange()
	{
		// The flag is cleared before the recalculation, so a commit nested inside it does nothing.
		if (pendingRecalc)
		{
			pendingRecalc = false;
			cellChanged(0, 0);
			if (book != null)
				book.notifyChange(1);
		}
	}

	public void commitInsert()
	{
		commitChange();
	}

	public void commitMove()
	{
		commitChange();
	}

	public void commitShift()
	{
		commitChange();
	}

	/** Ends a structure change: one that failed before its commit is still shown as it is. */
	private void endChange()
	{
		// A change that no commit call handled is committed here.
		if (pendingRecalc)
			commitChange();
		// Every end repaints the whole sheet, even when nothing was pending.
		invalidateRows(0, MAX_ROW);
	}

	public void endInsert()
	{
		endChange();
	}

	public void endMove()
	{
		endChange();
	}

	public void endShift()
	{
		endChange();
	}

	// Clipboard

	private Cache.ClipboardTask clipboard()
	{
		// The clipboard belongs to the book's cache, so a block copied on one sheet can be pasted
		// on another sheet of the book.
		return book.cache.m_clipboard;
	}

	/** Marks the block as copied: a paste copies it. */
	public void editCopy(int fromFirstRow, int fromLastRow, int fromFirstCol, int fromLastCol) throws DataConflictException, F1Exception
	{
		// Only the block is recorded; cells are read when the paste happens.
		clipboard().requestCopy(this, fromFirstRow, fromFirstCol, fromLastRow, fromLastCol);
	}

	/** Marks the block as cut: a paste moves it. */
	public void editCut(int fromFirstRow, int fromLastRow, int fromFirstCol, int fromLastCol) throws DataConflictException, F1Exception
	{
		clipboard().requestCut(this, fromFirstRow, fromFirstCol, fromLastRow, fromLastCol);
	}

	/**
	 * A paste target of one cell takes the size of the copied block; true when range changed.
	 */
	public boolean fitPasteRange(CellRange range)
	{
		Cache.ClipboardTask clip = clipboard();
		// Nothing to fit when the clipboard is empty or has no sheet.
		if (clip.getKind() == 0 || clip.getSheet() == null)
			return false;
		int rows = clip.getLastRow() - clip.getRow() + 1, cols = clip.getLastCol() - clip.getCol() + 1;
		int tRows = range.getRowCount(), tCols = range.getColCount();
		// A target of more than one cell that is a whole multiple of the copied block is kept;
		// e.g. a 2x2 block fits 4x2 as it is, while a single cell or a 3x2 target becomes 2x2 from
		// its corner.
		if (tRows % rows == 0 && tCols % cols == 0 && !range.isSingleCell())
			return false;
		// The new size is clipped at the sheet's edge.
		int row2 = Math.min(MAX_ROW, range.getRow1() + rows - 1), col2 = Math.min(MAX_COL, range.getCol1() + cols - 1);
		if (row2 == range.getRow2() && col2 == range.getCol2())
			return false;
		range.set(range.getRow1(), range.getCol1(), row2, col2);
		return true;
	}

	/** Pastes the cut or copied block into the target (Sheet order); a cut block is moved. */
	public void editPaste(int toFirstRow, int toLastRow, int toFirstCol, int toLastCol, boolean skipBlanks)
			throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception
	{
		Cache.ClipboardTask clip = clipboard();
		SheetImpl from = clip.getSheet();
		if (clip.getKind() == 0 || from == null)
			return;
		// The whole target must pass the protection check before anything is pasted.
		checkAccess(toFirstRow, toFirstCol, toLastRow, toLastCol, (short) 1);
		CellRange source = new CellRange(clip.getRow(), clip.getCol(), clip.getLastRow(), clip.getLastCol());
		// A cut moves the block and then resets the clipboard, so it pastes once; a copy can be
		// pasted again.
		if (clip.getKind() == 1)
		{
			from.moveRange(source, this, new CellRange(toFirstRow, toFirstCol, toLastRow, toLastCol), null, (short) 0, false,
					(short) 0, false, skipBlanks);
			from.commitMove();
			clip.reset();
		}
		else
			copyBlock(from, source.getRow1(), source.getCol1(), source.getRow2(), source.getCol2(), this, toFirstRow,
					toFirstCol, toLastRow, toLastCol, 3, skipBlanks);
	}

	/**
	 * Pastes parts of the copied block: pasteFlag 1 formulas, 2 values (formulas give their
	 * results), 4 formats, 7 or 0 all.
	 */
	public void editPasteSpecial(int toFirstRow, int toLastRow, int toFirstCol, int toLastCol, short pasteFlag)
			throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception
	{
		Cache.ClipboardTask clip = clipboard();
		SheetImpl from = clip.getSheet();
		if (clip.getKind() == 0 || from == null)
			return;
		checkAccess(toFirstRow, toFirstCol, toLastRow, toLastCol, (short) 1);
		// Formulas or values give copy flag 1, formats give 2, and values without formulas add
		// 0x100 so results are copied. E.g. 6 gives 0x103, 7 gives 3, and 0 gives 0, which
		// copyCell reads as 3.
		int flags = ((pasteFlag & 3) != 0 ? 1 : 0) | ((pasteFlag & 4) != 0 ? 2 : 0) | ((pasteFlag & 3) == 2 ? 0x100 : 0);
		copyBlock(from, clip.getRow(), clip.getCol(), clip.getLastRow(), clip.getLastCol(), this, toFirstRow, toFirstCol,
				toLastRow, toLastCol, flags, false);
	}

	public void clearRow(int row) throws F1Exception
	{
		clearRange(row, 0, row, MAX_COL, (short) 3);
	}

	/**
	 * Clears what the flags name in the block: 1 formats, 2 values, 4 merged areas, 8 hyperlinks.
	 */
	public void applyFormat(int row1, int col1, int row2, int col2, short flags) throws AccessDeniedException, DataConflictException
	{
		try
		{
			if ((flags & 3) != 0)
				clearRange(row1, col1, row2, col2, (short) (flags & 3));
		}
		catch (AccessDeniedException e)
		{
			throw e;
		}
		catch (DataConflictException e)
		{
			throw e;
		}
		catch (F1Exception e)
		{
			// Other F1Exceptions from clearRange are rethrown as a DataConflictException, one of
			// the two checked types this method declares.
			throw new DataConflictException();
		}
		// Merged areas meeting the block are removed, even those only partly inside it.
		if ((flags & 4) != 0)
			removeMergedAreas(row1, col1, row2, col2);
		if ((flags & 8) != 0)
			for (int i = hyperlinks.size(); i-- > 0;)
			{
				Hyperlink link = (Hyperlink) hyperlinks.get(i);
				// A link that meets the block goes, even one only partly inside it.
				if (new CellRange(link.getRow1(), link.getCol1(), link.getRow2(), link.getCol2()).intersects(row1, col1, row2, col2))
					hyperlinks.remove(i);
			}
		touch();
	}

	// Sorting

	/**
	 * Sorts rows firstRow..lastRow of the numCols columns from firstCol by the key columns (sheet
	 * column numbers, first key first), ascending or descending.
	 */
	public void sort(int firstRow, int lastRow, int firstCol, int numCols, boolean ascending, int[] keyCols) throws F1Exception
	{
		int[] keys = new int[keyCols.length];
		// Sheet column numbers become 1-based places in the block, negated for descending; e.g.
		// firstCol 2 and key column 4 give 3, or -3 descending.
		for (int i = 0; i < keys.length; i++)
			keys[i] = ascending ? keyCols[i] - firstCol + 1 : -(keyCols[i] - firstCol + 1);
		// Sorted by rows, with every key counted.
		sort(firstRow, firstCol, lastRow, firstCol + numCols - 1, true, keys, keys.length);
	}

	/**
	 * Sorts the block: by rows (the rows change places, keys name columns) or by columns. Each
	 * key is the 1-based place of a key column (or row) in the block, negative to sort it
	 * descending; the first keyCount keys count, the first key first. Numbers sort before text,
	 * empty cells last; rows that compare equal keep their order. Formulas move as copies do (a
	 * relative reference that leaves the sheet becomes #REF!).
	 */
	public void sort(int row1, int col1, int row2, int col2, boolean byRows, final int[] keys, int keyCount) throws F1Exception
	{
		checkRow(row1);
		checkRow(row2);
		checkCol(col1);
		checkCol(col2);
		// Keys beyond keyCount, and a keyCount beyond the array, are ignored.
		final int count = Math.min(keyCount, keys.length);
		final boolean rowsMove = byRows;
		final int r1 = row1, c1 = col1;
		int n = byRows ? row2 - row1 + 1 : col2 - col1 + 1;
		int width = byRows ? col2 - col1 + 1 : row2 - row1 + 1;
		// Sorts indexes, not cells, so the block is read only after the order is known.
		Integer[] order = new Integer[n];
		for (int i = 0; i < n; i++)
			order[i] = Integer.valueOf(i);
		final com.quavivan.util.Group group = book.getGroup();
		// Arrays.sort on objects is stable, and the comparator falls back to the original index,
		// so rows that compare equal keep their order.
		java.util.Arrays.sort(order, new java.util.Comparator()
		{
			public int compare(Object a, Object b)
			{
				int ia = ((Integer) a).intValue(), ib = ((Integer) b).intValue();
				for (int k = 0; k < count; k++)
				{
					int key = Math.abs(keys[k]) - 1;
					CellRecord x = rowsMove ? getCell(r1 + ia, c1 + key) : getCell(r1 + key, c1 + ia);
					CellRecord y = rowsMove ? getCell(r1 + ib, c1 + key) : getCell(r1 + key, c1 + ib);
					// Empty cells sort last in both directions, since this check returns before
					// the key's sign is applied.
					boolean xe = x == null || x.isEmpty(), ye = y == null || y.isEmpty();
					if (xe || ye)
					{
						// Two empty cells tie on this key, and the next key decides.
						if (xe != ye)
							return xe ? 1 : -1;
						continue;
					}
					int r = x.compareValue(group, y);
					if (r != 0)
						return keys[k] < 0 ? -r : r;
				}
				// Equal on all keys: original position decides.
				return ia - ib;
			}
		});
		// Every cell is read into block before any is written, since rows trade places and writing
		// first would overwrite unread sources.
		CellRecord[][] block = new CellRecord[n][width];
		CellPoint2[][] formulas = new CellPoint2[n][width];
		FormulaEngine engine = book.getFormulaEngine();
		for (int i = 0; i < n; i++)
		{
			int src = order[i].intValue();
			for (int j = 0; j < width; j++)
			{
				// Sorting by columns swaps the roles: n counts columns and width counts rows.
				int srcRow = byRows ? row1 + src : row1 + j, srcCol = byRows ? col1 + j : col1 + src;
				int row = byRows ? row1 + i : row1 + j, col = byRows ? col1 + j : col1 + i;
				CellRecord cell = getCell(srcRow, srcCol);
				block[i][j] = cell;
				// Formulas are copied with the distance each cell moves, so relative references
				// keep their offsets.
				if (cell != null && cell.isFormula())
					formulas[i][j] = engine.copyFormula(cell.getFormula(), srcRow, srcCol, row - srcRow, col - srcCol);
			}
		}
		// Recalculation is held off while the block is rewritten and restored in finally; one
		// cellChanged follows.
		boolean recalc = noRecalc;
		noRecalc = true;
		try
		{
			for (int i = 0; i < n; i++)
				for (int j = 0; j < width; j++)
				{
					int row = byRows ? row1 + i : row1 + j, col = byRows ? col1 + j : col1 + i;
					// Plain cells are stored as the same objects at their new places; a slot whose
					// source was empty is cleared.
					if (formulas[i][j] != null)
						storeCell(row, col, engine.getFormulaCell(this, block[i][j].format, row, col, formulas[i][j]));
					else if (block[i][j] != null)
						storeCell(row, col, block[i][j]);
					else
						removeCell(row, col);
				}
		}
		finally
		{
			noRecalc = recalc;
		}
		cellChanged(row1, col1);
	}

	// Formats of blocks

	/**
	 * The format of a cell where a row run's format and a column run's format meet: the row's
	 * when the row has one of its own, else the column's.
	 */
	public CellFormatState combineFormats(CellFormatState rowFormat, CellFormatState colFormat, BookCopyOptions options)
	{
		CellFormatState deflt = book.getDefaultFormat();
		// The row's format wins unless it is missing or the book default; then the column's, or
		// the default.
		if (rowFormat != null && rowFormat != deflt)
			return rowFormat;
		return colFormat != null ? colFormat : deflt;
	}

	/** Gives every cell of the block the format; cells are made where the format needs them. */
	public void setRangeFormat(int row1, int col1, int row2, int col2, CellFormatState format)
	{
		// Rows are visited only up to the last row with cells, unless the block is a single row;
		// e.g. on an empty sheet A1:A1 is visited and A1:C5 is not.
		int lastRow = Math.min(row2, Math.max(getLastRow(), row1 == row2 ? row2 : -1));
		for (int row = Math.max(0, row1); row <= lastRow; row++)
		{
			// Columns likewise stop at the row's last cell unless the block is a single column.
			int lastCol = Math.min(col2, Math.max(getLastColForRow(row), col1 == col2 ? col2 : -1));
			for (int col = Math.max(0, col1); col <= lastCol; col++)
			{
				// A missing cell is made only when the format differs from the fallback it would
				// show.
				CellRecord cell = getCell(row, col);
				if (cell != null)
					cell.format = format;
				else if (format != getRangeAt(row, col, 1))
					ensureCell(row, col).format = format;
			}
		}
		touch();
	}

	/** Drops the empty cells of rows row1..row2 that show only the format they would have anyway. */
	public void removeEmptyCells(int row1, int row2)
	{
		int last = Math.min(row2, getLastRow());
		for (int row = Math.max(0, row1); row <= last; row++)
		{
			CellRecordArray cells = getRowCells(row);
			if (cells == null)
				continue;
			for (int col = 0; col < cells.getAllocated(); col++)
			{
				CellRecord cell = cells.getCell(col);
				// A cell stays when it holds a value, a formula, format runs, or a format other
				// than its fallback.
				if (cell != null && cell.isEmpty() && !cell.isFormula() && cell.formatRuns == null
						&& cell.format == getRangeAt(row, col, 1))
					cells.setCell(col, null);
			}
		}
	}

	/** The views showing the sheet paint rows row1..row2 again. */
	public void repaintRows(int row1, int row2, boolean layout, boolean now)
	{
		// layout and now are not passed on; the views refresh as a whole.
		invalidateRows(row1, row2);
	}

	/**
	 * After a format change of rows row1..row2: rows whose height follows their contents are
	 * laid out again (bit 1 of sizeFlags), then the views repaint when asked.
	 */
	public void repaintRows(int row1, int row2, int changeFlags, int sizeFlags, boolean layout, boolean repaint)
	{
		// layout is passed on as updateRows' force argument, so with it every row is fitted again.
		if ((sizeFlags & 1) != 0)
			updateRows(row1, row2, layout, false);
		if (repaint)
			invalidateRows(row1, row2);
		touch();
	}

	/** Rows whose height is automatic take the height their tallest font needs. */
	public void updateRows(int row1, int row2, boolean force, boolean repaint)
	{
		int last = Math.min(row2, getLastRow());
		// With force every row in range is fitted; otherwise only rows whose run uses the default
		// height. Rows past the last row with cells are never fitted.
		for (int row = Math.max(0, row1); row <= last; row++)
			if (force || rows.findRun(row).usesDefault)
				autoFitRow(row, row);
		if (repaint)
			invalidateRows(row1, row2);
	}

	/** After the book's formats changed: rows are fitted again when asked, and the sheet repainted. */
	public void updateFormats(boolean fitRows, boolean force)
	{
		if (fitRows)
			updateRows(0, getLastRow(), force, false);
		invalidateRows(0, MAX_ROW);
	}

	/**
	 * Makes the sheet's indexes of the block current before they are queried: merged areas that
	 * no longer cover more than one cell are dropped.
	 */
	public void prepareRange(int row1, int col1, int row2, int col2, short what)
	{
		// Merged areas that shrank to one cell or to nothing are removed; the block only limits
		// the query.
		AreaIndex.Query q = mergedIndex.query(null, row1, col1, row2, col2);
		while (q.hasNext())
		{
			CellRange a = (CellRange) q.next();
			if (a.isSingleCell() || a.isEmpty())
				mergedIndex.remove(a);
		}
	}

	/** The blocks of cells of the area that have a format of their own, one record per cell. */
	public AreaIndex.Query iterateFormats(int row1, int col1, int row2, int col2)
	{
		// A new index is built on each call, one record per cell whose format differs from its
		// fallback; the query then returns those inside the block.
		AreaIndex found = new AreaIndex();
		int last = Math.min(row2, getLastRow());
		for (int row = Math.max(0, row1); row <= last; row++)
		{
			int lastCol = Math.min(col2, getLastColForRow(row));
			for (int col = Math.max(0, col1); col <= lastCol; col++)
			{
				CellRecord cell = getCell(row, col);
				if (cell != null && cell.format != null && cell.format != getRangeAt(row, col, 1))
				{
					StyleRecord record = new StyleRecord(row, col, row, col, null);
					found.add(record, null, record);
				}
			}
		}
		return found.query(null, row1, col1, row2, col2);
	}

	/** The format of the block as a CellFormat. */
	public CellFormat getAreaFormat(AreaRef area) throws F1Exception
	{
		return getCellFormat(area.getRow1(), area.getRow2(), area.getCol1(), area.getCol2());
	}

	// Row and column sizes that follow the contents

	/** Rows row..lastRow take the height of their tallest cell font (automatic height). */
	public void autoFitRow(int row, int lastRow)
	{
		int last = Math.min(lastRow, MAX_ROW);
		for (int r = Math.max(0, row); r <= last; r++)
		{
			// A row never gets lower than the default size.
			int height = rows.getDefaultSize();
			CellRecordArray cells = getRowCells(r);
			if (cells != null)
				for (int col = 0; col < cells.getAllocated(); col++)
				{
					CellRecord cell = cells.getCell(col);
					// Height is 6/5 of the largest font size in integer arithmetic, e.g. size 240
					// gives 288.
					if (cell != null && cell.format != null && cell.format.font != null)
						height = Math.max(height, cell.format.font.size * 6 / 5);
				}
			// The run is marked as using the default only when the fitted height equals it.
			FormatRun run = rows.findRun(r);
			// a row taller than the default keeps its own height: the default of the other rows stays
			if (run.getSize() != height)
				rows.setRunFormat(r, r, height == rows.getDefaultSize(), run.defaultHidden, height, run.format, run.level, run.collapsed, run.hidden);
		}
		// The views repaint after all rows are fitted.
		invalidateRows(row, lastRow);
	}

	/**
	 * Columns firstCol..lastCol take the width of their widest shown value in rows
	 * firstRow..lastRow (1/256 of a character), at least the default width.
	 */
	public void setColWidthAuto(int firstRow, int firstCol, int lastRow, int lastCol, boolean isAutomatic) throws F1Exception
	{
		checkCol(firstCol);
		checkCol(lastCol);
		for (int col = firstCol; col <= lastCol; col++)
		{
			int chars = 0;
			// Only rows up to the last one with cells are measured.
			int last = Math.min(lastRow, getLastRow());
			for (int row = Math.max(0, firstRow); row <= last; row++)
				if (getCell(row, col) != null)
					chars = Math.max(chars, getFormattedText(row, col).length());
			// Width is one character more than the longest shown text, in 1/256 units; e.g. 10
			// characters give 11 * 256 = 2816. A column without cells in the rows gets the default
			// size.
			int width = chars == 0 ? columns.getDefaultSize() : (chars + 1) * 256;
			FormatRun run = columns.findRun(col);
			// a width of the column's own: a run that used the default would set the default of all
			columns.setRunFormat(col, col, false, run.defaultHidden, width, run.format, run.level, run.collapsed, false);
		}
		touch();
		invalidateRows(0, MAX_ROW);
	}

	// Tab-separated text

	/**
	 * Reads tab-separated text into the sheet from the cell start on: one line per row, one field
	 * per cell, each field taken as typed (values only: as text and numbers, no formulas).
	 */
	public void readText(RangeRef start, com.f1j.io.TextImporter in, boolean valuesOnly) throws F1Exception
	{
		int row = start.getRow1();
		boolean recalc = noRecalc;
		// Recalculation is held off while reading and restored in finally; one cellChanged at the
		// start cell follows.
		noRecalc = true;
		try
		{
			while (in.nextRow())
			{
				int col = start.getCol1();
				for (String field = in.nextField(); field != null; field = in.nextField())
				{
					// Empty fields, and fields past the sheet's edge, are skipped but still
					// advance the column.
					if (field.length() > 0 && row <= MAX_ROW && col <= MAX_COL)
					{
						// With valuesOnly a field starting with '=' is stored as text, not parsed.
						if (valuesOnly && field.charAt(0) == '=')
							setText(row, col, field);
						else
							try
							{
								setEntry(row, col, field);
							}
							catch (F1Exception e)
							{
								// a formula this book cannot hold (another sheet, a name) is read as its text
								setText(row, col, field);
							}
					}
					// Each field moves one column to the right, whether it was stored or not.
					col++;
				}
				row++;
			}
		}
		finally
		{
			noRecalc = recalc;
		}
		cellChanged(start.getRow1(), start.getCol1());
	}

	/**
	 * Writes the used part of the block as tab-separated lines in the code page: the entries
	 * (formulas with '='), or with valuesOnly the values as shown.
	 */
	public void writeText(int row1, int col1, int row2, int col2, boolean valuesOnly, com.f1j.io.OutputTarget out,
			Object progress, short codePage) throws F1Exception
	{
		com.quavivan.util.TextConverter converter = new com.quavivan.util.TextConverter(codePage);
		int lastRow = Math.min(row2, getLastRow());
		// Columns stop at the sheet's last used column and each row at its own last cell, so rows
		// carry no trailing tabs.
		int lastCol = Math.min(col2, getLastCol());
		TextBuffer line = new TextBuffer();
		try
		{
			// Unicode text starts with its byte-order mark, by which it is recognised when read
			if (codePage == 1200 || codePage == 1201)
				out.write(codePage == 1200 ? new byte[] { (byte) 0xFF, (byte) 0xFE } : new byte[] { (byte) 0xFE, (byte) 0xFF }, 0, 2);
			for (int row = Math.max(0, row1); row <= lastRow; row++)
			{
				line.clear();
				// A row without cells still writes a line break, so line numbers keep matching
				// rows.
				int end = Math.min(lastCol, getLastColForRow(row));
				for (int col = Math.max(0, col1); col <= end; col++)
				{
					// A tab goes before every field except the block's first column; empty cells
					// between give empty fields.
					if (col > col1)
						line.appendChar('\t');
					String text = valuesOnly ? getFormattedText(row, col) : getEntry(row, col);
					// a field holding a tab, a line break or a quote is quoted, its quotes doubled
					if (text.indexOf('\t') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0 || text.indexOf('"') >= 0)
						text = '"' + text.replace("\"", "\"\"") + '"';
					// E.g. the text a"b is written as "a""b".
					line.appendString(text);
				}
				line.appendString("\r\n");
				// Four bytes per character plus four are allotted for the encoded line.
				byte[] bytes = new byte[line.length * 4 + 4];
				// Only the n bytes the converter produced are written.
				int n = converter.fromUnicode(bytes, line, 0, line.length);
				out.write(bytes, 0, n);
			}
			out.flush();
		}
		catch (java.io.IOException e)
		{
			// I/O failures become an F1Exception; the cause is not kept.
			throw new F1Exception((short) 2);
		}
	}

	// Row heights

	/** Rows firstRow..lastRow get the height (twips; 0 hides them), automatic or fixed. */
	public void setRowHeight(int firstRow, int lastRow, int height, boolean isAutomatic) throws F1Exception
	{
		checkRow(firstRow);
		checkRow(lastRow);
		FormatRun run = rows.findRun(firstRow);
		// A height of 0 also hides the rows, and any other height shows them.
		rows.setRunFormat(firstRow, lastRow, isAutomatic, run.defaultHidden, height, run.format, run.level, run.collapsed, height == 0);
		touch();
		invalidateRows(firstRow, MAX_ROW);
	}

	/** The rows of the block take the height their contents need. */
	public void setRowHeightAuto(int firstRow, int firstCol, int lastRow, int lastCol, boolean rowByRow) throws F1Exception
	{
		checkRow(firstRow);
		checkRow(lastRow);
		// Fits only up to the last row with cells, but at least firstRow, so a single empty row is
		// still fitted.
		autoFitRow(firstRow, Math.min(lastRow, Math.max(getLastRow(), firstRow)));
	}

	public void setRowHidden(int firstRow, int lastRow, boolean hidden) throws F1Exception
	{
		checkRow(firstRow);
		checkRow(lastRow);
		for (int row = firstRow; row <= lastRow; row++)
			setRowHidden(row, hidden);
	}

	/**
	 * Rows (or columns) first..last get the outline level, or with relative their level moved by
	 * it (kept within 0..7), run by run: the designer's group, ungroup and clear outline.
	 */
	public void setOutlineLevels(boolean byRows, int first, int last, int level, boolean relative) throws F1Exception
	{
		FormatRunList list = byRows ? rows : columns;
		for (int i = first; i <= last;)
		{
			FormatRun run = list.findRun(i);
			// Works run by run: each step takes the rest of the current run, clipped to last.
			int end = Math.min(last, run.getLast());
			// The level is kept within 0..7, so a relative +1 on rows at levels 0 and 7 gives 1
			// and 7.
			int newLevel = Math.max(0, Math.min(7, (relative ? run.level : 0) + level));
			list.setRunFormat(i, end, run.usesDefault, run.defaultHidden, run.size, run.format, newLevel, run.collapsed, run.hidden);
			i = end + 1;
		}
		outlineChanged();
	}

	/** Rows first..last get the outline level; collapsed marks the group closed. */
	public void setRowFlagRange(int first, int last, int level, boolean collapsed) throws F1Exception
	{
		for (int row = first; row <= last; row++)
		{
			FormatRun run = rows.findRun(row);
			// Each row is set on its own, keeping its size, format and hidden state.
			rows.setRunFormat(row, row, run.usesDefault, run.defaultHidden, run.size, run.format, level, collapsed, run.hidden);
		}
		outlineChanged();
	}

	/** Turns a protection permission bit of the sheet on or off. */
	public void setSheetFlag(int flag, boolean value)
	{
		// Bits are added or removed without touching the protection switch or the password.
		if (value)
			protectionFlags |= flag;
		else
			protectionFlags &= ~flag;
		touch();
	}

	/** The cell's locked state (what protection keeps from change). */
	public void setCellFlag(int row, int col, boolean locked) throws F1Exception
	{
		checkRow(row);
		checkCol(col);
		CellRecord cell = ensureCell(row, col);
		// The change goes through a copy that the book interns, so other cells sharing the old
		// format keep their locked state.
		FormatEntry format = copyCellFormat(cell);
		format.locked = locked;
		cell.format = book.internCellFormat(format);
		touch();
	}

	/**
	 * Gives the cell the number format written as code in the locale; with asValue the cell's
	 * number is rounded to what the format shows.
	 */
	public void setFormat(int row, int col, boolean asValue, String code, BasicLocaleInfo locale) throws F1Exception
	{
		checkRow(row);
		checkCol(col);
		com.quavivan.util.FormatSections sections = new com.quavivan.util.FormatSections();
		// A code that does not parse in the locale throws InvalidArgumentException before the cell
		// changes.
		if (!sections.parse(book.getGroup(), book.getGroup().getStringParser(code), new int[1], locale))
			throw new InvalidArgumentException();
		// The interned format is shared with the book's table, and its index there is stored with
		// it.
		sections = book.internValueFormat(sections);
		CellRecord cell = ensureCell(row, col);
		FormatEntry format = copyCellFormat(cell);
		format.numberFormat = sections;
		format.numberFormatIndex = book.indexOfValueFormat(sections);
		cell.format = book.internCellFormat(format);
		// Only number cells are rounded; text and other values keep what they hold.
		if (asValue && cell.isNumber())
		{
			try
			{
				// Commas are removed before parsing, e.g. "1,234.57" stores 1234.57.
				cell.setNumber(Double.parseDouble(getFormattedText(row, col).replace(",", "")));
			}
			catch (NumberFormatException e)
			{
				// a shown value that is no plain number (a date, a currency) keeps the stored value
			}
		}
		cellChanged(row, col);
	}

	/**
	 * Smart fill: the borders of the count cells from (srcRow, srcCol) stepping along the fill
	 * are carried to the cells from (row, col), the step being rowStep rows and colStep columns.
	 */
	public void applyRange(int row, int col, int rowStep, int colStep, int srcRow, int srcCol, int count) throws F1Exception
	{
		// Steps are reduced to 0 or 1: a positive step moves one cell and anything else none; with
		// neither positive nothing is copied.
		int dr = rowStep > 0 ? 1 : 0, dc = colStep > 0 ? 1 : 0;
		if (dr == 0 && dc == 0)
			return;
		for (int i = 0; i < count; i++)
		{
			CellRecord src = getCell(srcRow + i * dr, srcCol + i * dc);
			// Sources without borders are passed over, and the target's borders stay as they were.
			if (src == null || src.format == null || !src.format.hasBorders)
				continue;
			CellRecord cell = ensureCell(row + i * dr, col + i * dc);
			FormatEntry format = copyCellFormat(cell);
			// Only the borders are taken over; the rest of the target's format stays.
			format.borders = src.format.borders;
			format.hasBorders = true;
			cell.format = book.internCellFormat(format);
		}
		touch();
	}

	/** Stores the text of a style entry typed in a window into the top left cell of the block. */
	public void applyStyle(SheetWindow window, int row1, int col1, int row2, int col2, TextBuffer text) throws F1Exception
	{
		// Only the top-left cell of the block receives the text.
		setEntry(row1, col1, text.toString());
	}

	// Notes

	private final HashMap notes = new HashMap();

	/** Drops the notes of the cells of the block. */
	public void clearNotes(int row1, int col1, int row2, int col2)
	{
		// Removal goes through the iterator, so the map is not changed behind it.
		for (java.util.Iterator it = notes.keySet().iterator(); it.hasNext();)
		{
			long key = ((Long) it.next()).longValue();
			// Each key packs the row in the bits above 16 and the column in the low 16 bits; e.g.
			// row 3, column 5 is 3 << 16 | 5 = 196613.
			int row = (int) (key >> 16), col = (int) (key & 0xFFFF);
			if (row >= row1 && row <= row2 && col >= col1 && col <= col2)
				it.remove();
		}
		touch();
	}

	public int getRowCount()
	{
		// The settable limit field, distinct from rowCount(), which counts rows with cells.
		return rowCount;
	}

	/** Repaints and recalculates the sheet after its contents were changed from outside. */
	public void refresh()
	{
		// Recalculation is keyed on A1, then every view repaints.
		cellChanged(0, 0);
		invalidateRows(0, MAX_ROW);
	}

	// Edits in progress (formats applied through a RangeFormatter)

	private final ArrayList edits = new ArrayList();

	public int getEditCount()
	{
		return edits.size();
	}

	public Object getEdit(int index)
	{
		return edits.get(index);
	}

	void beginEdit(Object edit)
	{
		// Edits are kept in the order they began; cancelEdit removes by object.
		edits.add(edit);
	}

	public void cancelEdit(Object edit)
	{
		edits.remove(edit);
	}

	// Data ranges

	private com.f1j.data.DataRangeCollection dataRanges;

	/** The data ranges (query results and reports) placed on the sheet. */
	public com.f1j.data.DataRangeCollection getDataRangeCollection()
	{
		// Made on the first call; other methods read the field directly and treat null as no data
		// ranges.
		if (dataRanges == null)
			dataRanges = new com.f1j.data.DataRangeCollectionImpl(this);
		return dataRanges;
	}

	/**
	 * The source of the field names ("[Region]") a formula at the cell may use: that of the report
	 * whose bands hold the cell; null outside reports.
	 */
	public FieldSource getFieldSource(int row, int col)
	{
		// The first report range in collection order that meets the cell gives the source.
		com.f1j.data.DataRange[] ranges = dataRanges == null ? new com.f1j.data.DataRange[0] : dataRanges.get();
		for (int i = 0; i < ranges.length; i++)
		{
			if (ranges[i] instanceof com.f1j.ss.report.ReportRangeImpl && ((com.f1j.ss.report.ReportRangeImpl) ranges[i]).intersects(row, col))
				return ((com.f1j.ss.report.ReportRangeImpl) ranges[i]).getFieldSource();
		}
		return null;
	}

	/**
	 * Runs the queries of the sheet's data ranges again. The book's refresh declares no failure,
	 * so a query that fails stops the refresh with an unchecked exception that carries it.
	 */
	public void refreshDataRanges()
	{
		try
		{
			((com.f1j.data.DataRangeCollectionImpl) getDataRangeCollection()).refresh();
		}
		catch (RuntimeException e)
		{
			// Unchecked exceptions pass through unchanged.
			throw e;
		}
		catch (Exception e)
		{
			// Checked exceptions are wrapped, with the original kept as cause.
			throw new IllegalStateException(e.toString(), e);
		}
	}

	// Conditional format rules

	public boolean hasFormatRules()
	{
		return !conditionalLists.isEmpty();
	}

	public SheetImpl getFormatRules()
	{
		return this;
	}

	/** The sheet's conditional formats are evaluated again: the sheet repaints. */
	public void revert()
	{
		invalidateRows(0, MAX_ROW);
	}

	// Sheet settings the book's API sets

	private int rowCount = MAX_ROW + 1;

	public void setRowCount(int count) throws F1Exception
	{
		// Accepts 1 to MAX_ROW + 1; the field starts at MAX_ROW + 1.
		if (count < 1 || count > MAX_ROW + 1)
			ObjConst.throwError((short) 2);
		rowCount = count;
		touch();
	}

	public void setDefaultColWidth(int width) throws F1Exception
	{
		if (width < 0 || width > 65535)
			ObjConst.throwError((short) 2);
		// Any width in 0..65535 is accepted and the default is shown, not hidden.
		columns.setDefaultHidden(width, false);
		touch();
		invalidateRows(0, MAX_ROW);
	}

	public void setDefaultRowHeight(int height) throws F1Exception
	{
		// Accepts 0..8192; the rows then repaint.
		if (height < 0 || height > 8192)
			ObjConst.throwError((short) 2);
		rows.setDefaultHidden(height, false);
		touch();
		invalidateRows(0, MAX_ROW);
	}

	/** Rows that use the default height follow their contents (automatic) or keep it fixed. */
	public void setDefaultRowHeightAutomatic(boolean automatic)
	{
		FormatRun run = rows.getHead();
		// Only runs whose height equals the default size switch; rows with a height of their own
		// keep their setting.
		for (; run != null; run = run.next)
			if (run.usesDefault != automatic && run.size == rows.getDefaultSize())
				run.usesDefault = automatic;
		touch();
	}

	public void setHeaderWidth(int width)
	{
		headerWidth = width;
		touch();
		invalidateRows(0, MAX_ROW);
	}

	public void setHeaderHeight(int height)
	{
		headerHeight = height;
		touch();
		invalidateRows(0, MAX_ROW);
	}

	/** Outline summary rows come before (above) their detail rows when the run list is reversed. */
	public boolean isRowSummaryBeforeDetail()
	{
		return rows.isReversed();
	}

	public void setRowSummaryBeforeDetail(boolean before)
	{
		rows.setReversed(before);
		outlineChanged();
	}

	public boolean isColSummaryBeforeDetail()
	{
		return columns.isReversed();
	}

	public void setColSummaryBeforeDetail(boolean before)
	{
		columns.setReversed(before);
		outlineChanged();
	}

	// Drawing: the shapes, pictures, charts and form controls placed on the sheet

	private com.quavivan.drawing.SheetDrawing drawing;
	private DrawingModel drawingModel;

	/** The sheet's drawing layer, made when first asked for. */
	public com.quavivan.drawing.SheetDrawing getDrawings()
	{
		// Made on first use and registered with the book's drawing state, so later calls return
		// the same drawing.
		if (drawing == null)
		{
			drawing = new com.quavivan.drawing.SheetDrawing(new SheetDrawingHost(this), book.getDrawingsState());
			book.getDrawingsState().addDrawing(drawing);
		}
		return drawing;
	}

	/** The drawing read from a file becomes the sheet's. */
	void setDrawings(com.quavivan.drawing.SheetDrawing drawing)
	{
		// The drawing is not registered with the book's drawing state here, unlike one made by
		// getDrawings.
		this.drawing = drawing;
	}

	public boolean hasDrawing()
	{
		// A drawing with no objects counts as none.
		return drawing != null && drawing.getObjectStore().getCount() > 0;
	}

	/** The objects of the drawing layer, in their order. */
	public com.quavivan.drawing.ShapeList getShapes()
	{
		return getDrawings().getObjectStore();
	}

	/** The drawing API of the sheet, as the view that shows it gives it (null until then). */
	public DrawingModel getDrawing()
	{
		return drawingModel;
	}

	public void setDrawingModel(DrawingModel model)
	{
		drawingModel = model;
	}

	public GRObject getGRObject(int position)
	{
		// An out-of-range position, or a sheet without objects, gives null without making a
		// drawing.
		if (!hasDrawing() || position < 0 || position >= getShapes().getCount())
			return null;
		com.quavivan.drawing.DrawObject shape = getShapes().get(position);
		return new GRObject(this, shape, getGRObjectType(shape));
	}

	/** The GRObject type of a shape of the drawing (0 for a group, which has none). */
	static short getGRObjectType(com.quavivan.drawing.DrawObject shape)
	{
		// Checks run in order: chart, form control, picture, group, then the auto shape kind.
		if (shape instanceof ChartTarget)
			return GRObject.eChart;
		if (shape instanceof ControlSpec.ControlShape)
			return ((ControlSpec.ControlShape) shape).controlType;
		switch (shape.getShapeType())
		{
			case com.quavivan.drawing.Drawable.SHAPE_PICTURE:
				return GRObject.ePicture;
			case com.quavivan.drawing.Drawable.SHAPE_GROUP:
				return 0;
		}
		switch (shape.getAutoShape())
		{
			case com.quavivan.drawing.Drawable.AUTO_RECTANGLE:
				return GRObject.eRectangle;
			case com.quavivan.drawing.Drawable.AUTO_OVAL:
				return GRObject.eOval;
			case com.quavivan.drawing.Drawable.AUTO_LINE:
				return GRObject.eLine;
			case com.quavivan.drawing.Drawable.AUTO_TEXTBOX:
				return GRObject.eText;
		}
		// Any shape not matched above counts as a polygon.
		return GRObject.ePolygon;
	}

	public GRObject getFirstGRObject()
	{
		return getGRObject(0);
	}

	public GRObject getGRObject(String name)
	{
		if (!hasDrawing())
			return null;
		com.quavivan.drawing.ShapeList shapes = getShapes();
		for (int i = 0; i < shapes.getCount(); i++)
		{
			// Names compare ignoring case; the first match in drawing order wins.
			TextBuffer n = shapes.get(i).getName3(new TextBuffer());
			if (n != null && n.toString().equalsIgnoreCase(name))
				return getGRObject(i);
		}
		return null;
	}

	public void removeGRObject(GRObject object) throws F1Exception
	{
		// Refuses an object from another sheet, or null, with an error.
		if (object == null || object.getSheet() != this)
			ObjConst.throwError((short) 2);
		object.getShape().delete2();
		touch();
	}

	private DrawingModel requireDrawingModel() throws F1Exception
	{
		// Adding objects needs the model a view hands in through setDrawingModel; without one, the
		// add methods throw.
		if (drawingModel == null)
			throw new F1Exception((short) 2, "no view shows the sheet's drawing");
		return drawingModel;
	}

	/** The object added last, as a GRObject of the type. */
	private GRObject lastObject(short type)
	{
		com.quavivan.drawing.ShapeList shapes = getShapes();
		touch();
		// Takes the shape at the end of the list as the one just added, and marks the sheet
		// modified.
		return shapes.getCount() == 0 ? null : new GRObject(this, shapes.get(shapes.getCount() - 1), type);
	}

	/**
	 * Adds an object of a GRObject type in the bounds (sheet coordinates: columns and rows with
	 * their fractions): lines, rectangles, ovals, text boxes, charts and form controls.
	 */
	public GRObject addGRObject(short type, double left, double top, double right, double bottom) throws F1Exception
	{
		// The model is required before any shape is made, so a failing call adds nothing.
		DrawingModel model = requireDrawingModel();
		ShapeAnchor anchor = model.createShapeAnchor(left, top, right, bottom);
		switch (type)
		{
			case GRObject.eChart:
				model.addChart(anchor);
				break;
			case GRObject.eButton:
				model.addFormControl(FormControlTypes.eControlButton, anchor);
				break;
			case GRObject.eCheckBox:
				model.addFormControl(FormControlTypes.eControlCheckBox, anchor);
				break;
			case GRObject.eDropDown:
				model.addFormControl(FormControlTypes.eControlDropDown, anchor);
				break;
			case GRObject.eLine:
				model.addShape(com.quavivan.drawing.AutoShapeTypes.eShapeLine, anchor);
				break;
			case GRObject.eOval:
				model.addShape(com.quavivan.drawing.AutoShapeTypes.eShapeOval, anchor);
				break;
			case GRObject.eText:
				model.addShape(com.quavivan.drawing.AutoShapeTypes.eShapeTextBox, anchor);
				break;
			case GRObject.eRectangle:
				model.addShape(com.quavivan.drawing.AutoShapeTypes.eShapeRectangle, anchor);
				break;
			default:
				// A type not listed throws before any shape is added.
				ObjConst.throwError((short) 2);
		}
		return lastObject(type);
	}

	public GRObject addPicture(double left, double top, double right, double bottom, byte[] data) throws F1Exception
	{
		DrawingModel model = requireDrawingModel();
		model.addPicture(data, model.createShapeAnchor(left, top, right, bottom));
		return lastObject(GRObject.ePicture);
	}

	public GRObject addPicture(double left, double top, double right, double bottom, java.net.URL url) throws F1Exception
	{
		try
		{
			// openStream reads the whole resource into memory before the picture is added.
			java.io.InputStream in = url.openStream();
			try
			{
				return addPicture(left, top, right, bottom, in.readAllBytes());
			}
			finally
			{
				// The stream is closed in finally, whether reading succeeded or not.
				in.close();
			}
		}
		catch (java.io.IOException e)
		{
			// Open and read failures become an F1Exception carrying the exception's text.
			throw new F1Exception((short) 2, e.toString());
		}
	}

	// Regions: the blocks of the sheet's conditional formats, which references move with

	public int getRgnCount()
	{
		return conditionalLists.size();
	}

	/** The areas of a conditional format list as its region (right and bottom edges exclusive). */
	public com.quavivan.paint.Rgn getRgn(int index)
	{
		// The region comes from the list itself, one per conditional format list, in list order.
		return ((FormatState) conditionalLists.get(index)).getRegion();
	}

	/**
	 * A polygon through the points in the bounds (sheet coordinates): the box the points span is
	 * laid out over the bounds; a closed polygon ends at its first point.
	 */
	public GRObject addPolygon(double left, double top, double right, double bottom, java.awt.Point[] points, boolean closed)
			throws F1Exception
	{
		DrawingModel model = requireDrawingModel();
		model.addShape(com.quavivan.drawing.AutoShapeTypes.eShapePolygon, model.createShapeAnchor(left, top, right, bottom));
		// The vertices are set after the shape is added, on the shape lastObject returns.
		GRObject polygon = lastObject(GRObject.ePolygon);
		((com.quavivan.drawing.SimpleShape) polygon.getShape()).setVertices(points, closed);
		return polygon;
	}

	/** A cell format that sets only the number format of the book's value formats at the index. */
	public CellFormat getFormat(int valueFormatIndex)
	{
		// A new CellFormat on the book, with only the number format marked as set.
		CellFormat format = new CellFormat(book);
		format.number().setFormatIndex(valueFormatIndex);
		format.getNumberFormat().setUsed(com.quavivan.util.NumberFormat.eFormat, true);
		return format;
	}

	// Undo actions recorded on the sheet (pivot field changes)

	/** The sheet's recorded undo actions, latest last. */
	public class UndoList
	{
		/**
		 * Actions in recording order; undoLast works from the end.
		 */
		private final ArrayList actions = new ArrayList();

		public void record(UndoAction action)
		{
			actions.add(action);
		}

		/** Undoes the latest action not yet undone; false when there is none. */
		public boolean undoLast() throws F1Exception
		{
			// Actions are removed from the end until one not yet undone is found; already undone
			// ones are dropped on the way.
			for (int i = actions.size(); i-- > 0;)
			{
				UndoAction action = (UndoAction) actions.remove(i);
				if (!action.isUndone())
				{
					action.undo();
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * One list per sheet, made with the sheet and never replaced.
	 */
	private final UndoList undoList = new UndoList();

	public UndoList getUndoManager()
	{
		return undoList;
	}

	/** True when a pivot table or a data range of the sheet meets the block. */
	public boolean containsTable(int row1, int col1, int row2, int col2)
	{
		// Pivot ranges without a range are passed over.
		for (int i = 0; i < pivotRanges.size(); i++)
		{
			CellRange r = ((com.f1j.ss.pivot.PivotRange2) pivotRanges.get(i)).getRange();
			if (r != null && r.intersects(row1, col1, row2, col2))
				return true;
		}
		// Data ranges count only when the collection was made.
		if (dataRanges != null)
			for (int i = 0; i < dataRanges.getSize(); i++)
			{
				CellRange r = dataRanges.getDataRange(i).getRange();
				if (r != null && r.intersects(row1, col1, row2, col2))
					return true;
			}
		return false;
	}
}
