package com.f1j.spreadsheet;

import com.f1j.io.InputSource;
import com.quavivan.util.F1Exception;

/**
 * Reads the records of a sheet: cell values and formulas, column widths and merged areas. The
 * book-level reader supplies the shared strings the cells point at.
 */
public class BiffSheetReader extends RecordReader
{
	/** The shared strings of the book. */
	String[] sharedStrings = new String[0];
	/** The cell formats of the book by XF index. */
	FormatEntry[] xfEntries = new FormatEntry[0];
	SheetImpl sheet;
	private ExternRefReader formulaReader;

	public BiffSheetReader(BookImpl book, InputSource in, short fileType, ReadParams params)
	{
		super(book, in, fileType, params);
	}

	/**
	 * The calculation engine's reader of formulas and references, made on first use.
	 */
	public ExternRefReader getReader2()
	{
		if (formulaReader == null)
			formulaReader = (ExternRefReader) model.getFormulaEngine().getReader(model, getWriteMode());
		return formulaReader;
	}

	public DefinedNameValue readNameValue() throws java.io.IOException, com.quavivan.util.InvalidFileException
	{
		return DefinedNameValue.read(this);
	}

	/**
	 * Takes in the current record when it belongs to a sheet's cells or columns; false when
	 * the record is not one of them.
	 */
	boolean readSheetRecord() throws Exception
	{
		int row;
		int col;
		int xf;
		switch (recordType)
		{
		case 0x203: // NUMBER
			row = readRow();
			col = readCol();
			xf = readUShort();
			sheet.setNumber(row, col, readDouble());
			applyXf(row, col, xf);
			return true;
		case 0x27E: // RK
			row = readRow();
			col = readCol();
			xf = readUShort();
			sheet.setNumber(row, col, decodeRk(readInt()));
			applyXf(row, col, xf);
			return true;
		case 0xBD: // MULRK
			row = readRow();
			col = readCol();
			// Each cell takes six bytes (XF and RK); the last two bytes of the record are never
			// read as a cell.
			while (remaining() > 2)
			{
				xf = readUShort();
				sheet.setNumber(row, col, decodeRk(readInt()));
				applyXf(row, col++, xf);
			}
			return true;
		case 0x201: // BLANK
			row = readRow();
			col = readCol();
			xf = readUShort();
			sheet.ensureCell(row, col);
			applyXf(row, col, xf);
			return true;
		case 0xFD: // LABELSST
			row = readRow();
			col = readCol();
			xf = readUShort();
			int index = readInt();
			// A shared-string index outside the table makes the file invalid instead of failing on
			// the array.
			if (index < 0 || index >= sharedStrings.length)
				ReadErrors.throwInvalidFile();
			sheet.setText(row, col, sharedStrings[index]);
			applyXf(row, col, xf);
			return true;
		case 0x204: // LABEL
			row = readRow();
			col = readCol();
			xf = readUShort();
			sheet.setText(row, col, readString());
			applyXf(row, col, xf);
			return true;
		case 0x205: // BOOLERR
			row = readRow();
			col = readCol();
			xf = readUShort();
			int value = readByte() & 0xFF;
			// A second byte of zero means the first byte is a logical value; anything else makes
			// it an error code.
			if (readByte() == 0)
				sheet.setLogical(row, col, value != 0);
			else
			{
				errorText(value); // an unknown code is an invalid file
				sheet.ensureCell(row, col).setErrorFromBiff(value);
			}
			applyXf(row, col, xf);
			return true;
		case 0x2A: // PRINTHEADERS
			int headings = readUShort();
			// A value of 1 turns on both headings; any other value sets them bit by bit (2 for
			// rows, 4 for columns).
			sheet.getPrintOptions().rowHeadings = headings == 1 || (headings & 2) != 0;
			sheet.getPrintOptions().colHeadings = headings == 1 || (headings & 4) != 0;
			return true;
		case 0x2B: // PRINTGRIDLINES
			sheet.getPrintOptions().gridLines = readUShort() != 0;
			return true;
		case 0x1B: // HORIZONTALPAGEBREAKS
		case 0x1A: // VERTICALPAGEBREAKS
			int breaks = readUShort();
			for (int i = 0; i < breaks; i++)
			{
				// A row break takes its row plus four more bytes; a column break takes its column
				// plus two row fields.
				if (recordType == 0x1B)
				{
					sheet.getPrintSettings().rowBreaks.addBreak(readRow());
					skip(4);
				}
				else
				{
					sheet.getPrintSettings().colBreaks.addBreak(readCol());
					readRow();
					readRow();
				}
			}
			return true;
		case 0x14: // HEADER
		case 0x15: // FOOTER
			// An empty record clears the header or footer to null.
			String text = remaining() > 0 ? readString() : null;
			if (recordType == 0x14)
				sheet.getPrintSettings().header = text;
			else
				sheet.getPrintSettings().footer = text;
			return true;
		case 0x83: // HCENTER
			sheet.getPrintOptions().hCenter = readUShort() != 0;
			return true;
		case 0x84: // VCENTER
			sheet.getPrintOptions().vCenter = readUShort() != 0;
			return true;
		case 0x26: // LEFTMARGIN
			sheet.getPrintSettings().leftMargin = readDouble();
			return true;
		case 0x27: // RIGHTMARGIN
			sheet.getPrintSettings().rightMargin = readDouble();
			return true;
		case 0x28: // TOPMARGIN
			sheet.getPrintSettings().topMargin = readDouble();
			return true;
		case 0x29: // BOTTOMMARGIN
			sheet.getPrintSettings().bottomMargin = readDouble();
			return true;
		case 0x81: // WSBOOL
			sheet.getPrintOptions().fitToPage = (readUShort() & 0x100) != 0;
			return true;
		case 0xA1: // SETUP
			SheetPrintSettings settings = sheet.getPrintSettings();
			settings.paperSize = readShort();
			settings.scale = readUShort();
			settings.startPage = readShort();
			settings.fitHPages = readUShort();
			settings.fitVPages = readUShort();
			int setup = readUShort();
			settings.leftToRight = (setup & 1) != 0;
			// Landscape only when both bits are clear; either one set leaves portrait.
			sheet.getPageSetup().landscape = (setup & 0x40) == 0 && (setup & 2) == 0;
			sheet.getPrintOptions().noColor = (setup & 8) != 0;
			settings.autoPageNumbering = (setup & 0x80) == 0;
			skip(4);
			settings.headerMargin = readDouble();
			settings.footerMargin = readDouble();
			settings.copies = readUShort();
			return true;
		case 0x208: // ROW
			row = readRow();
			skip(4);
			// The top bit is masked off, so only 15 bits are the height. The XF below keeps 12
			// bits.
			int height = readUShort() & 0x7FFF;
			skip(4);
			int rowFlags = readUShort();
			xf = readUShort() & 0xFFF;
			// Bit 0x40 marks a custom height; without it the row keeps its run's size. The XF
			// applies only with bit 0x80 and an index inside the table.
			if ((rowFlags & 0x40) != 0)
				sheet.setRowHeight(row, row, height, false);
			FormatRun line = sheet.rows.findRun(row);
			sheet.rows.setRunFormat(row, row, line.usesDefault, line.defaultHidden, (rowFlags & 0x40) != 0 ? height : line.size,
					(rowFlags & 0x80) != 0 && xf < xfEntries.length ? xfEntries[xf] : line.format, rowFlags & 7, (rowFlags & 0x10) != 0,
					(rowFlags & 0x20) != 0);
			return true;
		case 6: // FORMULA
			row = readRow();
			col = readCol();
			int ixfe = readUShort();
			// Passes over 14 bytes to reach the formula.
			skip(8 + 2 + 4);
			// A cell an ARRAY record has already covered keeps the array formula; only its format
			// is applied.
			if (sheet.isArrayFormula(row, col))
			{
				// a cell of an array formula, which ARRAY has set
			}
			else if (!isCompact())
			{
				sheet.setFormula(row, col, readString());
			}
			else
			{
				int length = readUShort();
				need(length);
				FormulaHandle formula = getReader2().parseTokens(buffer, pos, length, recordLength - pos, sheet, row, col, ixfe | 0x2000);
				sheet.setFormula(row, col, formula);
				// The parser may read up to the record's end, so the whole record counts as
				// consumed.
				pos = recordLength;
			}
			applyXf(row, col, ixfe);
			return true;
		case 0x221: // ARRAY: the block of an array formula and its formula, after its first cell
			row = readRow();
			int lastRow = readRow();
			// In BIFF8 the columns of ARRAY are one byte each.
			col = isCompact() ? readByte() & 0xFF : readCol();
			int lastCol = isCompact() ? readByte() & 0xFF : readCol();
			skip(2 + 4);
			if (isCompact())
			{
				int length = readUShort();
				need(length);
				sheet.setFormula(row, col, getReader2().parseTokens(buffer, pos, length, recordLength - pos, sheet, row, col, 0x2000));
				pos = recordLength;
			}
			// In BIFF8 the formula just set on the first cell is read back for the block; the
			// native format gives it as text.
			sheet.setArrayFormula(row, col, lastRow, lastCol, isCompact() ? sheet.getFormula(row, col) : readString());
			return true;
		case 0x7D: // COLINFO
			int first = readUShort();
			int last = readUShort();
			int width = readUShort();
			xf = readUShort();
			int options = readUShort();
			// A column range past the sheet's last column is clamped to it.
			if (last > CellRange.MAX_COL)
				last = CellRange.MAX_COL;
			sheet.setColWidth(first, last, width, false);
			FormatRun column = sheet.columns.findRun(first);
			sheet.columns.setRunFormat(first, last, column.usesDefault, column.defaultHidden, width,
					xf != 15 && xf < xfEntries.length ? xfEntries[xf] : column.format, options >> 8 & 7, (options & 0x1000) != 0, (options & 1) != 0);
			return true;
		case 0xEC: // MSODRAWING
			// Without a drawing reader the record is still claimed but not parsed.
			if (drawingReader != null)
			{
				byte[] data = readDrawingData();
				// shapeIO must point at this sheet before the drawing is read.
				shapeIO.sheet = sheet;
				drawingReader.readObject(sheet, new SheetDrawingHost(sheet), data, 0, data.length);
			}
			return true;
		case 0x12: // PROTECT
			sheet.protectedFlag = readUShort() != 0;
			return true;
		case 0x13: // PASSWORD
			sheet.passwordHash = readShort();
			return true;
		case 0x867: // SHEETPROTECTION: after its header, the actions a protected sheet allows
			skip(12);
			// The flags are read only when this field is 2; the rest of the record is passed over
			// in every case.
			if (readUShort() == 2)
			{
				skip(5);
				sheet.protectionFlags = readInt() & 0x7FFF;
			}
			pos = recordLength;
			return true;
		case 0xE5: // MERGEDCELLS
			int count = readUShort();
			for (int i = 0; i < count; i++)
			{
				int row1 = readRow();
				int row2 = readRow();
				int col1 = readCol();
				int col2 = readCol();
				sheet.addMergedArea(row1, col1, row2, col2);
			}
			return true;
		case 0x23E: // WINDOW2
		case 0xA0: // SCL
		case 0x41: // PANE
			readPanes();
			return true;
		case 0x1B8: // HLINK
		case 0x800: // HLINKTOOLTIP
			readHyperlink();
			return true;
		case 0x1B0: // CONDFMT
		case 0x1B1: // CF
		case 0x1BE: // DV
			readCondition();
			return true;
		default:
			return false;
		}
	}

	/** WINDOW2 held the frozen flag: the PANE after it freezes the panes. */
	private boolean frozenPanes;

	/**
	 * WINDOW2 tells whether gridlines and zeros show and the panes are frozen and gives the first
	 * frozen row and column; SCL gives the zoom; PANE then how many rows and columns are frozen and
	 * where the lower and right panes are scrolled to.
	 */
	private void readPanes() throws Exception
	{
		SheetOptions options = sheet.getViewOptions();
		// A sheet without view options takes none of these records.
		if (options == null)
			return;
		if (recordType == 0x23E)
		{
			int flags = readUShort();
			options.gridLines = (flags & 2) != 0;
			options.showZeroValues = (flags & 0x10) != 0;
			frozenPanes = (flags & 8) != 0;
			// Without the frozen flag, the top row and left column fields are not read.
			if (!frozenPanes)
				return;
			options.setFreeze(0, 0);
			options.setTopRow(0, readRow());
			options.setLeftCol(0, readCol());
		}
		else if (recordType == 0xA0)
			options.zoom = readUShort() * 100 / readUShort();
		else if (frozenPanes)
		{
			int cols = readCol();
			int rows = readRow();
			// Frozen rows count from the first frozen row: top row 10 with 3 rows freezes at 13. A
			// count of zero leaves that side unsplit.
			options.setFreeze(rows > 0 ? options.getTopRow(0) + rows : 0, cols > 0 ? options.getLeftCol(0) + cols : 0);
			options.setTopRow(1, readRow());
			options.setLeftCol(2, readCol());
		}
	}

	/**
	 * HLINK gives the block a link to its location (type 0) or to the address of its URL moniker
	 * (type 1; a link through another moniker is left out); HLINKTOOLTIP gives the link its tip.
	 */
	private void readHyperlink() throws Exception
	{
		// HLINKTOOLTIP has two extra bytes before its block.
		if (recordType == 0x800)
			skip(2);
		int row1 = readRow();
		int row2 = readRow();
		int col1 = readCol();
		int col2 = readCol();
		if (recordType == 0x800)
		{
			// The tip goes to a link already set at the block's first cell; a tip read before its
			// link is dropped.
			Hyperlink link = sheet.findHyperlink(row1, col1);
			if (link != null)
				link.toolTip = readChars(remaining() / 2);
			return;
		}
		skip(20);
		int flags = readInt();
		if ((flags & 0x10) != 0) // display name
			readChars(readInt());
		if ((flags & 0x80) != 0) // frame name
			readChars(readInt());
		String address = null;
		// With bits 0x100 and 1 both set, the address is a counted string; with bit 1 alone, it
		// comes through a moniker.
		if ((flags & 0x101) == 0x101)
			address = readChars(readInt());
		else if ((flags & 1) != 0)
		{
			// Any other moniker drops the whole link.
			if (readInt() != 0x79EAC9E0)
				return;
			skip(12);
			// This length counts bytes, so it is halved to characters.
			address = readChars(readInt() / 2);
		}
		String location = (flags & 8) != 0 ? readChars(readInt()) : null;
		// The address wins over the location; the type is 1 for an address and 0 for a location
		// alone.
		sheet.setHyperlink(row1, col1, row2, col2, address != null ? address : location, address != null ? 1 : 0, null);
	}

	/** count UTF-16 characters, up to the first null character. */
	private String readChars(int count) throws Exception
	{
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < count; i++)
			text.append((char) readUShort());
		// All count characters are consumed even when a null character cuts the text short.
		int end = text.indexOf("\0");
		return end < 0 ? text.toString() : text.substring(0, end);
	}

	/** The conditions of the last CONDFMT record, the areas they cover and how many CF records have given theirs. */
	private ConditionalFormat[] conditions;
	private AreaRef[] conditionAreas;
	private int conditionCount;

	/**
	 * A record of the sheet's conditional formats or validation rules: CONDFMT gives the areas of
	 * the CF records after it, and the sheet takes their conditions once all are read; a DV
	 * record's custom rule and text go to its cells. Formulas are seen from the first cell of the
	 * areas.
	 */
	private void readCondition() throws Exception
	{
		if (recordType == 0x1B0)
		{
			// A new CONDFMT drops any conditions of the previous one that were never completed.
			conditions = new ConditionalFormat[readUShort()];
			conditionCount = 0;
			skip(2);
			// The bounding area is read and not kept; the SQREF after it gives the areas.
			readAreas(true);
			conditionAreas = readAreas(false);
			return;
		}
		if (recordType == 0x1B1)
		{
			// A CF with no CONDFMT before it, or beyond the count the CONDFMT gave, is ignored.
			if (conditions == null || conditionCount == conditions.length)
				return;
			ConditionalFormat condition = new ConditionalFormat(sheet);
			condition.type = (short) readByte();
			condition.operator = (short) readByte();
			int length1 = readUShort();
			int length2 = readUShort();
			condition.format = readDxfn();
			if (isCompact())
				pos = recordLength - length1 - length2;
			condition.m_formula1.formula = readRule(length1, conditionAreas[0].getRow1(), conditionAreas[0].getCol1());
			condition.m_formula2.formula = readRule(length2, conditionAreas[0].getRow1(), conditionAreas[0].getCol1());
			conditions[conditionCount++] = condition;
			// The sheet gets the conditions only when the last announced CF arrives. A CONDFMT
			// whose CF records fall short never reaches it.
			if (conditionCount == conditions.length)
				sheet.setConditionalFormats(conditions, conditionAreas);
			return;
		}
		int options = readInt();
		for (int i = 0; i < 3; i++)
			readString();
		String text = readString();
		// The areas follow the formulas. The formulas are skipped first, then the reader comes
		// back to parse the first formula against the first cell of the areas.
		int formulas = pos;
		for (int i = 0; i < 2; i++)
		{
			int length = readUShort();
			skip(2);
			if (isCompact())
				skip(length);
			else
				readString();
		}
		AreaRef[] areas = readAreas(false);
		pos = formulas;
		int length = readUShort();
		skip(2);
		CellPoint2 rule = readRule(length, areas[0].getRow1(), areas[0].getCol1());
		// The second formula is not used; the whole record is consumed.
		pos = recordLength;
		// Only option type 7 with a rule becomes a cell format; other rules are dropped.
		if ((options & 15) != 7 || rule == null)
			return;
		CellFormat format = new CellFormat(model);
		format.setValidationRule(model, rule, areas[0].getRow1(), areas[0].getCol1());
		// A lone null character stands for no text.
		format.setValidationText("\0".equals(text) ? null : text);
		for (int i = 0; i < areas.length; i++)
			format.setCellFormats(sheet, areas[i]);
	}

	/**
	 * The areas of a SQREF (their count, then the first and last row and column of each), or the
	 * one area of its bounds; the file's last row and column are the sheet's.
	 */
	private AreaRef[] readAreas(boolean bounds) throws Exception
	{
		// The bounds form holds one area with no count before it.
		AreaRef[] areas = new AreaRef[bounds ? 1 : readUShort()];
		for (int i = 0; i < areas.length; i++)
		{
			int row1 = readRow();
			int row2 = readRow();
			int col1 = readCol();
			int col2 = readCol();
			// A file's last row or column becomes the sheet's, so the area still reaches the
			// sheet's end.
			areas[i] = new AreaRef(row1, col1, row2 == maxRow ? CellRange.MAX_ROW : row2, col2 == maxColumn ? CellRange.MAX_COL : col2);
		}
		return areas;
	}

	/**
	 * The format of a CF record's DXFN: the font's bold, italic, strikeout, underline and colour
	 * that it sets (a number format before it is passed over).
	 */
	private CellFormat readDxfn() throws Exception
	{
		int flags = readInt();
		int more = readUShort();
		if ((flags & 0x2000000) != 0)
			skip((more & 1) != 0 ? readUShort() - 2 : 2);
		CellFormat format = new CellFormat(model);
		// Without the font flag the format stays empty.
		if ((flags & 0x4000000) == 0)
			return format;
		skip(68);
		int styles = readInt();
		int weight = readUShort();
		skip(2);
		int underline = readByte();
		skip(3);
		int color = readInt();
		skip(4);
		int stylesLeft = readInt();
		skip(4);
		int underlineLeft = readInt();
		int weightLeft = readInt();
		skip(14);
		com.quavivan.paint.FontFormat font = format.font();
		// Each attribute is set only when its flag is clear; a set flag leaves it unchanged.
		if ((stylesLeft & 2) == 0)
			font.setItalic((styles & 2) != 0);
		if ((stylesLeft & 0x80) == 0)
			font.setStrikethrough((styles & 0x80) != 0);
		if (underlineLeft == 0)
			font.setUnderline(underline != 0 ? com.quavivan.paint.FontFormat.eUnderlineSingle : com.quavivan.paint.FontFormat.eUnderlineNone);
		// A weight of 700 or more is bold.
		if (weightLeft == 0)
			font.setBold(weight >= 700);
		// A colour of -1 leaves the colour unset.
		if (color != -1)
			font.setColorIndex(color);
		return format;
	}

	/**
	 * A formula of a condition or rule seen from row, col: length bytes of tokens in BIFF8, its
	 * text in the native format; null when empty.
	 */
	private CellPoint2 readRule(int length, int row, int col) throws Exception
	{
		if (isCompact())
		{
			// length bounds both the tokens and what the parser may read.
			CellPoint2 formula = length == 0 ? null : (CellPoint2) getReader2().parseTokens(buffer, pos, length, length, sheet, row, col, 0x2000);
			pos += length;
			return formula;
		}
		String text = readString();
		return text.length() == 0 ? null
				: model.getFormulaEngine().parse(text, model, sheet, row, col, 0, null, model.getGroup().getBasicLocaleInfo(536870912));
	}

	/** The reader of the drawing records; the book's drawing group (MSODRAWINGGROUP) starts it. */
	com.quavivan.drawing.DrawingRecordReader drawingReader;
	final SheetShapeIO shapeIO = new SheetShapeIO();

	/** The data of the current record and the CONTINUE records after it. */
	byte[] readDrawingData() throws Exception
	{
		// Type 60 is CONTINUE. Asking for more than the buffer holds draws the following record
		// into it, so the data comes back as one piece.
		while (peekRecordType() == 60)
			need(recordLength - pos + 1);
		byte[] data = new byte[recordLength - pos];
		System.arraycopy(buffer, pos, data, 0, data.length);
		pos = recordLength;
		return data;
	}

	/** The cell takes the format of its XF record. */
	void applyXf(int row, int col, int xf)
	{
		CellRecord cell = sheet.getCell(row, col);
		// A missing cell, an XF outside the table or an empty entry leaves the format as it is.
		if (cell != null && xf < xfEntries.length && xfEntries[xf] != null)
			cell.format = xfEntries[xf];
	}

	/**
	 * The number an RK value holds: bit 0 divides it by 100, bit 1 makes the rest a 30-bit
	 * integer, else they are the high 30 bits of a double.
	 */
	static double decodeRk(int rk)
	{
		double value;
		if ((rk & 2) != 0)
			value = rk >> 2;
		else
			value = Double.longBitsToDouble(((long) (rk & 0xFFFFFFFC)) << 32);
		return (rk & 1) != 0 ? value / 100 : value;
	}

	/**
	 * The tables run in parallel: code i has text i.
	 */
	static final int[] ERROR_CODES = { 0x00, 0x07, 0x0F, 0x17, 0x1D, 0x24, 0x2A };
	static final String[] ERROR_TEXTS = { "#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A" };

	static String errorText(int code) throws F1Exception
	{
		for (int i = 0; i < ERROR_CODES.length; i++)
			if (ERROR_CODES[i] == code)
				return ERROR_TEXTS[i];
		ReadErrors.throwInvalidFile();
		return null;
	}

	static int errorCode(String text)
	{
		for (int i = 0; i < ERROR_TEXTS.length; i++)
			if (ERROR_TEXTS[i].equals(text))
				return ERROR_CODES[i];
		// Unknown text maps to 0x2A, the code of #N/A.
		return 0x2A;
	}
}
