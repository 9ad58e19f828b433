/*
 * Gathers the shared strings and the font and format tables once, then runs writeBook twice. The
 * first run goes into a MemoryStream through a second instance that shares those tables, only to
 * learn where each sheet's BOF lands. The second run writes for real, with BOUNDSHEET carrying
 * those offsets. Every record opens with start, which closes the previous one, so a record's body
 * is whatever is written before the next start. isCompact picks the BIFF8 path (tokens, link
 * tables) over the native one (formula text, data records). currentSheet, set per sheet, is what
 * xfOf and condition parsing read.
 */
package com.f1j.spreadsheet;

import com.f1j.io.MemoryStream;
import com.f1j.io.SeekableOutput;
import com.f1j.io.Storage;
import com.quavivan.util.F1Exception;
import com.quavivan.util.TextBuffer;

import com.quavivan.paint.BorderSpec;
import com.quavivan.paint.Palette;
import com.quavivan.paint.TextFont;
import com.quavivan.util.FormatSections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;

/**
 * Writes a whole book as a record stream: the book's records (window, fonts, formats, sheet
 * names, shared strings) and then each sheet's records (columns, cells, window). File type 11
 * writes BIFF8; file type 17 writes the native format, the same records with 32-bit rows, a
 * BOF that starts with "Ac" and its version, and formulas kept as their text. The records that
 * data objects write (queries, groupings) go through the same record calls.
 * <p>
 * The positions of the sheets, which the book's records name, are found by a first pass into
 * memory.
 */
public class ModelOutput extends RecordWriter
{
	static final int BOF = 0x0809;
	static final int EOF = 10;

	/** Text prepared for a record, as the formula writer builds it. */
	public TextBuffer textBuffer = new TextBuffer();

	private final Storage storage;
	private final boolean dual;
	private final WriteParams params;

	/**
	 * Stream position of each sheet's BOF from the last writeBook. It is null during the sizing
	 * pass, where BOUNDSHEET writes 0 in the same four bytes, so record lengths do not change.
	 */
	private long[] sheetOffsets;
	/**
	 * SST table: texts in file order, and each text mapped to its position, which text cells
	 * write.
	 */
	private ArrayList strings;
	private HashMap stringIndex;
	/** The fonts and cell formats written, in file order, and the index each one takes. */
	private ArrayList fontList;
	private IdentityHashMap fontIndex;
	private ArrayList xfList;
	private IdentityHashMap xfIndex;
	/**
	 * Set at the top of writeSheet; xfOf, ruleFormula and writeRule all read it.
	 */
	private SheetImpl currentSheet;

	public ModelOutput(BookImpl book, Storage storage, SeekableOutput stream, boolean forCalc, short fileType, boolean dual, WriteParams params) throws Exception
	{
		super(book, stream, forCalc, fileType, params, true);
		this.storage = storage;
		this.dual = dual;
		this.params = params;
	}

	private ModelOutput(ModelOutput other, SeekableOutput stream) throws Exception
	{
		// Takes the book, file type and options of the other writer so its pass lays out the same
		// records; write then hands it the tables.
		super(other.getBook(), stream, other.forCalc, other.getBiffType(), other.params, false);
		this.storage = other.storage;
		this.dual = other.dual;
		this.params = other.params;
	}

	/**
	 * The option flags of a NAME record: built-in names have bit 5 set.
	 */
	public static int nameOptions(boolean builtin)
	{
		// nameOptions(true) is 0x20, the same bit writeNames and writeBiffName set for built-in
		// names.
		return builtin ? 0x20 : 0;
	}

	/**
	 * Starts a record of the type; the records of a data object follow it.
	 */
	public void writeRecordId(int recordType) throws Exception
	{
		// Closing the open record first makes the caller's following writes the body of this one.
		endRecord();
		beginRecord(recordType);
	}

	/**
	 * The value of a defined name of a report, as BiffSheetReader.readNameValue reads it back.
	 */
	public void writeNameValue(DefinedNameValue value) throws Exception
	{
		value.write(this);
	}

	/**
	 * Writes the book in the file type (17 or 11).
	 */
	public void write(short fileType) throws Exception
	{
		if (fileType != 17 && fileType != 11)
			throw new F1Exception((short) 45);
		setBiffType(fileType);
		// Gathered once so both passes use identical tables and indexes.
		collectStrings();
		collectFormats();
		// first pass: where each sheet starts
		MemoryStream probe = new MemoryStream();
		ModelOutput sizing = new ModelOutput(this, probe);
		// The tables are shared, not rebuilt, so the sizing pass writes records of exactly the
		// same length.
		sizing.strings = strings;
		sizing.stringIndex = stringIndex;
		sizing.fontList = fontList;
		sizing.fontIndex = fontIndex;
		sizing.xfList = xfList;
		sizing.xfIndex = xfIndex;
		sizing.setBiffType(fileType);
		sizing.writeBook();
		sizing.closeStream();
		// Only the offsets are kept from the sizing pass; the bytes in the MemoryStream are not
		// used again.
		sheetOffsets = sizing.sheetOffsets;
		writeBook();
	}

	private void writeBook() throws Exception
	{
		BookImpl book = getBook();
		int count = book.getSheetCount();
		long[] offsets = new long[count];
		writeGlobals(count);
		for (int i = 0; i < count; i++)
		{
			// endRecord first, so getPosition is where this sheet's BOF starts rather than a point
			// inside the previous record.
			endRecord();
			offsets[i] = getPosition();
			writeSheet(book.getSheet(i));
		}
		endRecord();
		// Stored after all sheets. In the real pass, writeGlobals has already used the offsets
		// from the sizing pass.
		sheetOffsets = offsets;
	}

	private void start(int recordType) throws Exception
	{
		endRecord();
		beginRecord(recordType);
	}

	private void writeBof(int kind) throws Exception
	{
		start(BOF);
		if (getBiffType() == 17)
		{
			writeByte((byte) 'A');
			writeByte((byte) 'c');
			writeShort((short) NATIVE_VERSION);
			writeShort((short) kind);
			writePadding(10);
		}
		else
		{
			writeShort((short) BIFF8_VERSION);
			writeShort((short) kind);
			writeShort((short) 0x0DBB);
			writeShort((short) 0x07CC);
			writeInt(0);
			writeInt(0x06);
		}
	}

	private void writeGlobals(int sheetCount) throws Exception
	{
		BookImpl book = getBook();
		writeBof(0x0005);
		if (openPassword != null && openPassword.length() > 0)
		{
			// Written right after the BOF; every record after flushRecordHeaderForCipher goes
			// through the cipher.
			start(47);
			flushRecordHeaderForCipher();
		}
		if (savePassword != null && savePassword.length() > 0)
		{
			start(0x5B); // FILESHARING
			writeShort((short) 1);
			// The verifier is computed from the password's bytes as converted by the writer's
			// converter.
			byte[] bytes = passwordBytes(savePassword);
			writeShort(PasswordHash.computeVerifier(bytes, bytes.length, true));
			writeShort((short) 0);
			writeByte((byte) 0);
		}
		start(0x42); // CODEPAGE
		writeShort((short) 1200);
		if (book.protectedFlag)
		{
			start(0x19); // WINDOWPROTECT: the book's windows are locked
			// Bit 30 of protectionFlags gives the window lock, and writeProtection takes the
			// structure lock from the sign bit, bit 31.
			writeShort((short) ((book.protectionFlags & 0x40000000) != 0 ? 1 : 0));
		}
		writeProtection(book.protectedFlag, book.protectionFlags < 0, book.protectionPasswordHash);
		start(0x3D); // WINDOW1
		writeShort((short) 0);
		writeShort((short) 0);
		writeShort((short) 0x3000);
		writeShort((short) 0x2000);
		writeShort((short) 0x38);
		writeShort((short) 0);
		writeShort((short) 0);
		writeShort((short) 1);
		writeShort((short) 600);
		start(0x22); // DATEMODE
		writeShort((short) 0);
		// Fonts go out in the order collectFormats built; fontNumber turns a list position into a
		// file index.
		for (int i = 0; i < fontList.size(); i++)
			writeFont((TextFont) fontList.get(i));
		for (int i = 0; i < book.getValueFormatCount(); i++)
		{
			FormatSections format = book.getValueFormat(i);
			if (format == null)
				continue;
			start(0x41E); // FORMAT
			// The record carries the book's own value-format index, and null gaps are skipped, so
			// XF records can use indexOfValueFormat directly.
			writeShort((short) i);
			writeUnicode(format.format(book.getGroup(), book.getGroup().getBasicLocaleInfo(1610612736)));
		}
		for (int i = 0; i < xfList.size(); i++)
			writeXf((CellFormatState) xfList.get(i));
		start(0x293); // STYLE: Normal
		writeShort((short) 0x8000);
		writeByte((byte) 0);
		writeByte((byte) 0xFF);
		start(0x92); // PALETTE: the colours of entries 8 to 63, red, green, blue and a zero byte each
		// Count of editable entries, from FIRST_EDITABLE up to COUNT.
		writeShort((short) (Palette.COUNT - Palette.FIRST_EDITABLE));
		for (int i = Palette.FIRST_EDITABLE; i < Palette.COUNT; i++)
		{
			int rgb = book.getPalette().getColor(i);
			// Red in the low byte, then green, then blue, with the top byte 0.
			writeInt(Palette.getRed(rgb) | Palette.getGreen(rgb) << 8 | Palette.getBlue(rgb) << 16);
		}
		for (int i = 0; i < sheetCount; i++)
		{
			Sheet sheet = book.getSheet(i);
			start(0x85); // BOUNDSHEET
			// Offset found by the sizing pass, or 0 during that pass itself.
			writeInt(sheetOffsets == null ? 0 : (int) sheetOffsets[i]);
			writeByte((byte) sheet.getHiddenState());
			writeByte((byte) 0);
			writeShortName(sheet.getName());
		}
		if (isCompact())
		{
			// the link tables (SUPBOOK, EXTERNNAME, EXTERNSHEET) that references to sheets index
			LinkWriter links = (LinkWriter) getCellWriter();
			links.finish();
			// Names are re-indexed after the links are finished and before writeNames, which
			// writes them in index order.
			book.definedNames.rebuildIndex();
			// Closes the open record before the writer is handed to links.writeColumn.
			endRecord();
			links.writeColumn(this);
		}
		writeNames();
		// Query and report data records go only into the native format.
		if (!isCompact())
			com.f1j.data.query.DataRecords.writeBook(this, book);
		start(0xFC); // SST
		// Both counts are the number of distinct texts.
		writeInt(strings.size());
		writeInt(strings.size());
		for (int i = 0; i < strings.size(); i++)
			writeUnicode((String) strings.get(i));
		if (getBook().hasDrawings())
			writeDrawingRecord(0xEB, drawingWriter().writeSheet(getBook().getDrawingsState())); // MSODRAWINGGROUP
		com.f1j.ss.pivot.PivotStreamWriter.writeCaches(this, book);
		start(EOF);
	}

	/**
	 * The FILEPASS record: the cipher's header, after which the records are encrypted.
	 */
	private void flushRecordHeaderForCipher() throws Exception
	{
		// encrypting is set only after endRecord, so the FILEPASS record itself is written
		// unencrypted.
		cipher = new PasswordCipher(getBook().getGroup(), getBiffVersion(), encryption, getPosition() + 4, openPassword);
		byte[] header = new byte[cipher.getHeaderLength()];
		cipher.copyHeader(header, 0);
		writeBytes(header);
		endRecord();
		encrypting = true;
	}

	private byte[] passwordBytes(String password) throws Exception
	{
		TextBuffer text = new TextBuffer(password);
		// Room for two bytes per character; only the count the converter reports is kept.
		byte[] bytes = new byte[password.length() * 2];
		int length = converter.fromUnicode(bytes, text, 0, text.length);
		byte[] result = new byte[length];
		System.arraycopy(bytes, 0, result, 0, length);
		return result;
	}

	/**
	 * A name with an 8-bit character count.
	 */
	private void writeShortName(String name) throws Exception
	{
		// An 8-bit count holds at most 255, so the text is prepared with that limit.
		int length = prepareString(name, 255);
		writeByte((byte) length);
		writeText();
	}

	/**
	 * A FONT record: height, style bits, colour, weight, underline and name.
	 */
	private void writeFont(TextFont font) throws Exception
	{
		start(0x31);
		writeShort((short) font.size);
		// A bold italic font gives 1|2 = 3, and a shadowed one adds 0x20.
		writeShort((short) ((font.bold ? 1 : 0) | (font.italic ? 2 : 0) | (font.strikeout ? 8 : 0) | (font.outline ? 0x10 : 0) | (font.shadow ? 0x20 : 0)));
		writeShort((short) font.color);
		// Weight 700 for bold and 400 otherwise, repeating bit 0 of the style field.
		writeShort((short) (font.bold ? 700 : 400));
		writeShort((short) 0);
		writeByte((byte) (font.underline ? 1 : 0));
		writeByte((byte) 0);
		writeByte((byte) 0);
		writeByte((byte) 0);
		writeShortName(font.name == null ? "Arial" : font.name);
	}

	/** The file index of a font: the file format has no font 4. */
	private int fontNumber(TextFont font)
	{
		Integer index = font == null ? null : (Integer) fontIndex.get(font);
		int i = index == null ? 0 : index.intValue();
		// Positions 0 to 3 stay, and 4 and above move up one: position 4 gives 5 and 7 gives 8. A
		// null or unknown font gives 0.
		return i < 4 ? i : i + 1;
	}

	/**
	 * An XF record: font, number format, protection, style and parent, alignment, borders,
	 * pattern; the apply bits tell which parts the format sets.
	 */
	private void writeXf(CellFormatState format) throws Exception
	{
		BookImpl book = getBook();
		FormatEntry entry = format instanceof FormatEntry ? (FormatEntry) format : null;
		boolean style = entry != null && entry.styleFormat;
		int parent = 0;
		if (entry != null)
		{
			// The parent is looked up by identity in xfIndex; a parent not in the table falls back
			// to the stored parentIndex.
			Integer index = entry.parent == null ? null : (Integer) xfIndex.get(entry.parent);
			parent = index != null ? index.intValue() : entry.parentIndex;
		}
		// A format object becomes its position among the book's value formats; a negative result
		// is written as 0 below.
		int valueFormat = format.numberFormat == null ? format.numberFormatIndex : book.indexOfValueFormat(format.numberFormat);
		start(0xE0);
		writeShort((short) fontNumber(format.font));
		writeShort((short) Math.max(0, valueFormat));
		// The parent keeps 12 bits above the four flag bits, so locked with parent 15 gives 1 | 15
		// << 4 = 0xF1.
		writeShort((short) ((format.locked ? 1 : 0) | (format.hidden ? 2 : 0) | (style ? 4 : 0) | (entry != null && entry.prefixed ? 8 : 0) | ((parent & 0xFFF) << 4)));
		// halign 2 with wrap and vertical alignment 1 gives 2 | 8 | 0x10 = 0x1A.
		writeByte((byte) ((format.halign & 7) | (format.wrapText ? 8 : 0) | ((format.verticalAlignment & 7) << 4)));
		writeByte((byte) format.rotation);
		writeByte((byte) ((entry != null && entry.shrinkToFit ? 0x10 : 0) | (format.merged ? 0x20 : 0) | ((format.direction & 3) << 6)));
		// A FormatEntry's apply flags decide; a plain CellFormatState uses its own Set flags.
		boolean number = entry != null ? entry.applyNumber : format.numberSet;
		boolean font = entry != null ? entry.applyFont : format.fontSet;
		boolean align = entry != null ? entry.applyAlignment : format.alignmentSet;
		boolean border = entry != null ? entry.applyBorder : format.bordersSet;
		boolean fill = entry != null ? entry.applyPattern : format.fillSet;
		boolean protect = entry != null ? entry.applyProtection : format.protectionSet;
		writeByte((byte) ((number ? 4 : 0) | (font ? 8 : 0) | (align ? 0x10 : 0) | (border ? 0x20 : 0) | (fill ? 0x40 : 0) | (protect ? 0x80 : 0)));
		BorderSpec b = format.borders == null ? new BorderSpec() : format.borders;
		// Line styles take 4 bits each and colours 7 bits; the two diagonal flags are bits 30 and
		// 31.
		writeInt((b.leftStyle & 15) | (b.rightStyle & 15) << 4 | (b.topStyle & 15) << 8 | (b.bottomStyle & 15) << 12 | (b.leftColor & 0x7F) << 16
				| (b.rightColor & 0x7F) << 23 | (b.diagDown ? 1 << 30 : 0) | (b.diagUp ? 1 << 31 : 0));
		writeInt((b.topColor & 0x7F) | (b.bottomColor & 0x7F) << 7 | (b.diagColor & 0x7F) << 14 | (b.diagStyle & 15) << 21 | (format.pattern & 0x3F) << 26);
		writeShort((short) ((format.patternFgIndex & 0x7F) | (format.patternBgIndex & 0x7F) << 7 | (format.pivotRangeButton ? 0x4000 : 0)));
	}

	/**
	 * The fonts and cell formats to write: the book's tables, then the formats cells hold that
	 * are not in them.
	 */
	private void collectFormats()
	{
		BookImpl book = getBook();
		fontList = new ArrayList();
		fontIndex = new IdentityHashMap();
		xfList = new ArrayList();
		xfIndex = new IdentityHashMap();
		// The book's fonts and formats come first, so list positions equal the book's indexes; a
		// null slot is filled with the default to keep later positions in place.
		for (int i = 0; i < book.getFontCount(); i++)
			addFont(book.getFont(i) != null ? book.getFont(i) : book.getDefaultFont());
		for (int i = 0; i < book.cellFormats.getSize(); i++)
			addXf(book.cellFormats.getFormat(i) != null ? book.cellFormats.getFormat(i) : book.getDefaultFormat());
		// Next come cell, row and column formats not yet indexed, sheet by sheet in row and column
		// order.
		for (int i = 0; i < book.getSheetCount(); i++)
		{
			SheetImpl sheet = book.getSheet(i);
			int lastRow = sheet.getLastRow();
			for (int row = 0; row <= lastRow; row++)
			{
				int lastCol = sheet.getLastColForRow(row);
				for (int col = 0; col <= lastCol; col++)
				{
					CellRecord cell = sheet.getCell(row, col);
					if (cell != null && cell.format != null && !xfIndex.containsKey(cell.format))
						addXf(cell.format);
				}
			}
			// the formats of rows and columns
			for (int k = 0; k < 2; k++)
				for (FormatRun run = (k == 0 ? sheet.rows : sheet.columns).getHead(); run != null; run = run.next)
					if (run.format != null && !xfIndex.containsKey(run.format))
						addXf(run.format);
		}
		// Fonts of the collected formats that are not indexed yet are appended last.
		for (int i = 0; i < xfList.size(); i++)
		{
			TextFont font = ((CellFormatState) xfList.get(i)).font;
			if (font != null && !fontIndex.containsKey(font))
				addFont(font);
		}
	}

	private void addFont(TextFont font)
	{
		// The list grows on every call, which keeps positions in step with the book's table even
		// when the default fills several slots; the index keeps the first position.
		if (!fontIndex.containsKey(font))
			fontIndex.put(font, Integer.valueOf(fontList.size()));
		fontList.add(font);
	}

	private void addXf(CellFormatState format)
	{
		if (!xfIndex.containsKey(format))
			xfIndex.put(format, Integer.valueOf(xfList.size()));
		xfList.add(format);
	}

	/**
	 * The sheet's page setup: headings, gridlines, page breaks, header and footer, centring,
	 * margins (inches), fit to page and the SETUP record (paper, scale, pages, copies, order,
	 * orientation).
	 */
	private void writePageSetup(SheetImpl sheet) throws Exception
	{
		SheetPrintSettings settings = sheet.getPrintSettings();
		SheetPrintFlags flags = sheet.getPrintOptions();
		start(0x2A); // PRINTHEADERS: 1 both, else 2 row and 4 column headings
		writeShort((short) (flags.rowHeadings && flags.colHeadings ? 1 : (flags.rowHeadings ? 2 : 0) | (flags.colHeadings ? 4 : 0)));
		start(0x2B); // PRINTGRIDLINES
		writeShort((short) (flags.gridLines ? 1 : 0));
		start(0x1B); // HORIZONTALPAGEBREAKS
		// Each row break spans columns 0 to maxColumn; each column break spans rows 0 to maxRow.
		int[] breaks = settings.rowBreaks.toArray();
		writeShort((short) breaks.length);
		for (int i = 0; i < breaks.length; i++)
		{
			writeCount(breaks[i]);
			writeCappedShort(0);
			writeCappedShort(maxColumn);
		}
		start(0x1A); // VERTICALPAGEBREAKS
		breaks = settings.colBreaks.toArray();
		writeShort((short) breaks.length);
		for (int i = 0; i < breaks.length; i++)
		{
			writeCappedShort(breaks[i]);
			writeCount(0);
			writeCount(maxRow);
		}
		start(0x14); // HEADER
		if (settings.header != null)
			writeUnicode(settings.header);
		start(0x15); // FOOTER
		if (settings.footer != null)
			writeUnicode(settings.footer);
		start(0x83); // HCENTER
		writeShort((short) (flags.hCenter ? 1 : 0));
		start(0x84); // VCENTER
		writeShort((short) (flags.vCenter ? 1 : 0));
		double[] margins = { settings.leftMargin, settings.rightMargin, settings.topMargin, settings.bottomMargin };
		for (int i = 0; i < 4; i++)
		{
			// The record number is 0x26 plus the margin's position, so the top margin goes out as
			// 0x28.
			start(0x26 + i); // LEFTMARGIN, RIGHTMARGIN, TOPMARGIN, BOTTOMMARGIN
			writeDouble(margins[i]);
		}
		start(0x81); // WSBOOL
		// Fit to page adds 0x100 to the fixed base flags.
		writeShort((short) (0x04C1 | (flags.fitToPage ? 0x100 : 0)));
		start(0xA1); // SETUP
		writeShort(settings.paperSize);
		writeShort((short) settings.scale);
		writeShort((short) settings.startPage);
		writeShort((short) settings.fitHPages);
		writeShort((short) settings.fitVPages);
		// Bit 1 is set for portrait and bit 7 when automatic numbering is off; a left-to-right
		// portrait page with numbering gives 3.
		writeShort((short) ((settings.leftToRight ? 1 : 0) | (sheet.getPageSetup().landscape ? 0 : 2) | (flags.noColor ? 8 : 0)
				| (settings.autoPageNumbering ? 0 : 0x80)));
		writeShort((short) 600);
		writeShort((short) 600);
		writeDouble(settings.headerMargin);
		writeDouble(settings.footerMargin);
		writeShort((short) settings.copies);
	}

	/** The file's code of the error a cell holds (its text is the error's name only where the language has one). */
	private static int errorCode(SheetImpl sheet, int row, int col)
	{
		CellRecord cell = sheet.getCell(row, col);
		// A missing cell gives 0x2A; otherwise the cell's getBuiltinFormat value is written as the
		// code.
		return cell == null ? 0x2A : cell.getBuiltinFormat();
	}

	/** The XF index of the format of a run of rows or columns; 15 when it has none of its own. */
	private int runXf(FormatRun run)
	{
		// The book's default format counts as no format, so it gives 15 like a null one.
		Integer index = run.format == null || run.format == getBook().getDefaultFormat() ? null : (Integer) xfIndex.get(run.format);
		return index == null ? 15 : index.intValue();
	}

	/** The XF index of a cell of the sheet being written; 15 for a cell without a format. */
	private int xfOf(int row, int col)
	{
		// Reads currentSheet, so it depends on writeSheet having set it for this sheet.
		CellRecord cell = currentSheet.getCell(row, col);
		Integer index = cell == null || cell.format == null ? null : (Integer) xfIndex.get(cell.format);
		return index == null ? 15 : index.intValue();
	}

	/**
	 * NAME records of the native format: options, scope, parameter flags, the name and its
	 * definition as text; BIFF8 NAME records hold tokens.
	 */
	private void writeNames() throws Exception
	{
		BookImpl book = getBook();
		for (int i = 0; i < book.getDefinedNameCount(); i++)
		{
			CellData name = book.getDefinedNameAt(i);
			if (isCompact())
			{
				// every name, in the order the formulas' tokens index
				writeBiffName(name);
				continue;
			}
			// The native branch skips empty entries and names without a definition; the BIFF8
			// branch above writes every entry to keep positions.
			if (name == null || name.getName() == null || name.expr == null)
				continue;
			start(0x18);
			writeShort((short) ((name.hidden ? 1 : 0) | (name.builtIn ? 0x20 : 0)));
			// A 1-based sheet number, with 0 for book level because getSheetIndex gives -1.
			writeShort((short) (name.getSheetIndex() + 1));
			// paramType 3 with prompted and parameter gives 3 | 0x100 | 0x200 = 0x303.
			writeShort((short) ((name.paramType & 0xF) | (name.prompted ? 0x100 : 0) | (name.parameter ? 0x200 : 0)));
			writeUnicode(name.getName());
			// The definition is written as text relative to row 0, column 0.
			writeUnicode(name.getText(book, 0, 0, book.getGroup().getBasicLocaleInfo(536870912)));
		}
	}

	/**
	 * A NAME record of BIFF8: options, the lengths of the name and its tokens, the sheet it is
	 * scoped to (1-based), the name (a built-in one as its number) and its tokens.
	 */
	private void writeBiffName(CellData name) throws Exception
	{
		// A built-in name is written as its position in BUILTIN_NAMES, so Print_Area becomes the
		// single character 6. -1 means not found, and the text is written instead.
		int builtin = name.builtIn ? java.util.Arrays.asList(CellData.BUILTIN_NAMES).indexOf(name.getName()) : -1;
		int tokenLength = prepareFormula(name.expr, 0, 0, 15);
		// The tokens are taken out of textBytes now, because the name's text is prepared next
		// through prepareText.
		byte[] tokens = new byte[length];
		if (length > 0)
			System.arraycopy(textBytes, 0, tokens, 0, length);
		start(0x18);
		writeShort((short) ((name.hidden ? 1 : 0) | (builtin >= 0 ? 0x20 : 0)));
		writeByte((byte) 0);
		TextBuffer text = new TextBuffer(builtin >= 0 ? String.valueOf((char) builtin) : name.getName());
		writeByte((byte) prepareText(text, 255));
		writeShort((short) tokenLength);
		writeShort((short) 0);
		writeShort((short) (name.getSheetIndex() + 1));
		writeInt(0);
		writeText();
		writeBytes(tokens);
	}

	/**
	 * The text of every text cell, each once, in the order the cells are written.
	 */
	private void collectStrings()
	{
		strings = new ArrayList();
		stringIndex = new HashMap();
		BookImpl book = getBook();
		for (int i = 0; i < book.getSheetCount(); i++)
		{
			Sheet sheet = book.getSheet(i);
			int lastRow = sheet.getLastRow();
			for (int row = 0; row <= lastRow; row++)
			{
				int lastCol = sheet.getLastColForRow(row);
				for (int col = 0; col <= lastCol; col++)
				{
					// Only constant text cells take a place here; a formula's text result goes out
					// in its own STRING record.
					if (isFormula(sheet, row, col) || valueType(sheet, row, col) != 2)
						continue;
					String text = sheet.getText(row, col);
					// Texts "a", "b", "a" give strings [a, b] with a→0 and b→1; writeCell looks
					// each cell's index up here.
					if (!stringIndex.containsKey(text))
					{
						stringIndex.put(text, Integer.valueOf(strings.size()));
						strings.add(text);
					}
				}
			}
		}
	}

	/**
	 * The value type of a cell: 0 empty, 1 number, 2 text, 3 logical, 4 error (a formula's
	 * type is negative).
	 */
	static int valueType(Sheet sheet, int row, int col)
	{
		// A formula with a text result has type -2 and counts as 2.
		return Math.abs(sheet.getType(row, col));
	}

	static boolean isFormula(Sheet sheet, int row, int col)
	{
		String entry = sheet.getEntry(row, col);
		// Needs an entry longer than "=" that starts with '=' and a type of 0 or below; an entry
		// of '=' with a positive type is a constant.
		return entry != null && entry.length() > 1 && entry.charAt(0) == '=' && sheet.getType(row, col) <= 0;
	}

	private void writeSheet(SheetImpl sheet) throws Exception
	{
		writeBof(0x0010);
		// Set before xfOf or condition parsing runs for this sheet.
		currentSheet = sheet;
		writePageSetup(sheet);
		// A sheet's PROTECT always carries lock 1.
		writeProtection(sheet.protectedFlag, true, sheet.passwordHash);
		int lastRow = sheet.getLastRow();
		int lastCol = sheet.getLastCol();
		int defaultWidth = sheet.getDefaultColWidth();
		// COLINFO records of the runs of columns with a width, format or outline level of their own
		// or hidden, wherever they are (a hidden column keeps its width)
		for (FormatRun run = sheet.columns.getHead(); run != null; run = run.next)
		{
			int xf = runXf(run);
			// Skips runs that match every default, and runs that start past maxColumn; a run that
			// crosses maxColumn is clipped below.
			if (run.size == defaultWidth && !run.hidden && run.level == 0 && xf == 15 || run.first > maxColumn)
				continue;
			start(0x7D); // COLINFO
			writeCappedShort(run.first);
			writeCappedShort(Math.min(run.last, maxColumn));
			writeShort((short) run.size);
			writeShort((short) xf);
			// Hidden, level 2 and collapsed gives 1 | 0x200 | 0x1000 = 0x1201.
			writeShort((short) ((run.hidden ? 1 : 0) | (run.level & 7) << 8 | (run.collapsed ? 0x1000 : 0)));
			writeShort((short) 0);
		}
		start(0x200); // DIMENSIONS
		// BIFF8 caps the row bound at maxRow + 1; the native format writes lastRow + 1 unchanged.
		if (isCompact())
		{
			writeInt(0);
			writeInt(Math.min(lastRow + 1, maxRow + 1));
		}
		else
		{
			writeInt(0);
			writeInt(lastRow + 1);
		}
		writeShort((short) 0);
		writeShort((short) Math.min(lastCol + 1, maxColumn + 1));
		writeShort((short) 0);
		// ROW records of rows with a height of their own or hidden
		for (FormatRun run = sheet.rows.getHead(); run != null; run = run.next)
		{
			int xf = runXf(run);
			// One record per row, so a run of more than 65536 rows is skipped entirely; rows past
			// maxRow end the inner loop.
			if (run.usesDefault && !run.hidden && run.level == 0 && xf == 15 || run.last - run.first > 65535)
				continue;
			for (int row = run.first; row <= run.last && row <= maxRow; row++)
			{
				start(0x208);
				writeCount(row);
				writeShort((short) 0);
				writeShort((short) 0);
				writeShort((short) run.size);
				writeShort((short) 0);
				writeShort((short) 0);
				// 0x100 is always set, 0x40 marks a height of its own and 0x80 a format. A hidden
				// row at level 1 with its own height gives 1 | 0x20 | 0x40 | 0x100 = 0x161.
				writeShort((short) ((run.level & 7) | (run.collapsed ? 0x10 : 0) | (run.hidden ? 0x20 : 0) | (run.usesDefault ? 0 : 0x40)
						| (xf != 15 ? 0x80 : 0) | 0x100));
				writeShort((short) xf);
			}
		}
		if (!isCompact())
			com.f1j.data.query.DataRecords.writeReports(this, sheet);
		// Cells row by row, each row up to its own last column.
		for (int row = 0; row <= lastRow; row++)
		{
			int rowLastCol = sheet.getLastColForRow(row);
			for (int col = 0; col <= rowLastCol; col++)
				writeCell(sheet, row, col);
		}
		if (sheet.hasMergedCells())
		{
			start(0xE5); // MERGEDCELLS
			writeShort((short) sheet.mergedIndex.size());
			for (int i = 0; i < sheet.mergedIndex.size(); i++)
			{
				CellRange area = (CellRange) sheet.mergedIndex.get(i);
				writeCount(area.getRow1());
				writeCount(area.getRow2());
				writeCappedShort(area.getCol1());
				writeCappedShort(area.getCol2());
			}
		}
		if (sheet.hasDrawing())
			writeDrawingRecord(0xEC, drawingWriter().writeObject(sheet.getDrawings(), sheet)); // MSODRAWING
		com.f1j.ss.pivot.PivotStreamWriter.writeTables(this, sheet);
		if (!isCompact())
			com.f1j.data.query.DataRecords.writeSheet(this, sheet);
		writeWindow(sheet);
		writeConditionalFormats(sheet);
		writeHyperlinks(sheet);
		writeValidations(sheet);
		if (sheet.protectedFlag)
		{
			start(0x867); // SHEETPROTECTION: the actions a protected sheet still allows
			writePadding(10);
			writeShort((short) 2);
			writeByte((byte) 0);
			writeInt(-1);
			// Only the low 15 bits of protectionFlags are kept.
			writeInt(sheet.protectionFlags & 0x7FFF);
		}
		start(EOF);
	}

	/**
	 * WINDOW2, with the gridline and zero flags, and the frozen flags and the first frozen row and
	 * column when the sheet's panes are frozen; SCL the zoom; PANE then gives how many are frozen, where the lower and right panes are scrolled to
	 * and, as the active pane, the lower right one of the freeze.
	 */
	private void writeWindow(SheetImpl sheet) throws Exception
	{
		SheetOptions view = sheet.getViewOptions();
		boolean frozen = view != null && view.hasFreeze;
		start(0x23E); // WINDOW2
		int flags = frozen ? 0x07BE : 0x06B6; // frozen: 8 and 0x100 (frozen without a split)
		// A frozen sheet without gridlines writes 0x07BE & ~2 = 0x07BC.
		if (view != null && !view.gridLines)
			flags &= ~2;
		if (view != null && !view.showZeroValues)
			flags &= ~0x10;
		writeShort((short) flags);
		writeCount(frozen ? view.getFixedRow() : 0);
		writeCappedShort(frozen ? view.getFixedCol() : 0);
		writeInt(64);
		writeShort((short) 0);
		writeShort((short) 0);
		writeInt(0);
		if (view != null && view.zoom != 100)
		{
			start(0xA0); // SCL: the zoom as a fraction
			// A zoom of 75 is written as 75 over 100.
			writeShort((short) view.zoom);
			writeShort((short) 100);
		}
		if (!frozen)
			return;
		int rows = view.getFrozenRows(0);
		int cols = view.getFrozenCols(0);
		start(0x41); // PANE
		writeCappedShort(cols);
		writeCount(rows);
		writeCount(view.getTopRow(1));
		writeCappedShort(view.getLeftCol(2));
		// 0 when both rows and columns are frozen, 1 with only columns, 2 with only rows.
		writeByte((byte) ((rows > 0 ? 0 : 1) | (cols > 0 ? 0 : 2)));
		writeByte((byte) 0);
	}

	/** The GUID of HLINK; its URL moniker's differs in the first byte (0xE0). */
	private static final byte[] HLINK_CLSID = { (byte) 0xD0, (byte) 0xC9, (byte) 0xEA, 0x79, (byte) 0xF9, (byte) 0xBA, (byte) 0xCE, 0x11,
			(byte) 0x8C, (byte) 0x82, 0x00, (byte) 0xAA, 0x00, 0x4B, (byte) 0xA9, 0x0B };

	/**
	 * HLINK records of the sheet's links: a place in the book (type 0) as the link's location, any
	 * other link as the address of a URL moniker; a tip follows in HLINKTOOLTIP.
	 */
	private void writeHyperlinks(SheetImpl sheet) throws Exception
	{
		Hyperlink[] links = sheet.getHyperlinks();
		for (int i = 0; i < links.length; i++)
		{
			start(0x1B8); // HLINK
			writeLinkRange(links[i]);
			writeBytes(HLINK_CLSID);
			writeInt(2);
			writeInt(links[i].type == 0 ? 8 : 3); // a location, else a moniker with an absolute address
			if (links[i].type != 0)
			{
				writeByte((byte) 0xE0);
				writeByteRange(HLINK_CLSID, 1, 15);
			}
			// A location counts characters plus the null; a URL counts bytes, two per character
			// plus two. So 9 characters give 10 as a location and 20 as a URL.
			writeInt(links[i].type == 0 ? links[i].text.length() + 1 : links[i].text.length() * 2 + 2);
			writeChars(links[i].text);
			if (links[i].toolTip == null)
				continue;
			start(0x800); // HLINKTOOLTIP (the writer repeats its type)
			writeLinkRange(links[i]);
			writeChars(links[i].toolTip);
		}
	}

	private void writeLinkRange(Hyperlink link) throws Exception
	{
		writeCount(link.getRow1());
		writeCount(link.getRow2());
		writeCappedShort(link.getCol1());
		writeCappedShort(link.getCol2());
	}

	/** Text as UTF-16 characters and a null character. */
	private void writeChars(String text) throws Exception
	{
		for (int i = 0; i < text.length(); i++)
			writeShort((short) text.charAt(i));
		writeShort((short) 0);
	}

	/**
	 * The sheet's conditional formats: a CONDFMT record with the areas of each list of conditions
	 * and a CF record for each condition, its formulas seen from the first cell of the areas.
	 */
	private void writeConditionalFormats(SheetImpl sheet) throws Exception
	{
		for (int i = 0; i < sheet.getConditionalFormatListCount(); i++)
		{
			FormatState list = sheet.getConditionalFormatList(i);
			// The top-left of the first area is where every condition's formula is seen from.
			com.quavivan.paint.Rect first = list.getRegion().getRect(0);
			start(0x1B0); // CONDFMT
			writeShort((short) list.formats.length);
			writeShort((short) 0);
			writeRegion(list.getRegion(), true);
			for (int f = 0; f < list.formats.length; f++)
				writeCondition(list.formats[f], first.top, first.left);
		}
	}

	/**
	 * The sheet's validation rules: a DVAL record and a DV record for each rule with the cells
	 * that hold it, its formula seen from the first of them.
	 */
	private void writeValidations(SheetImpl sheet) throws Exception
	{
		java.util.LinkedHashMap rules = new java.util.LinkedHashMap();
		// Only cells within maxRow and maxColumn are scanned. Cells with the same rule gather into
		// one region, and rules keep first-seen order.
		for (int row = 0; row <= Math.min(sheet.getLastRow(), maxRow); row++)
			for (int col = 0; col <= Math.min(sheet.getLastColForRow(row), maxColumn); col++)
			{
				CellRecord cell = sheet.getCell(row, col);
				CellFormula rule = cell == null || cell.format == null ? null : cell.format.validationRule;
				if (rule == null || rule.formula == null)
					continue;
				if (!rules.containsKey(rule))
					rules.put(rule, new com.quavivan.paint.Rgn());
				((com.quavivan.paint.Rgn) rules.get(rule)).add(col, row, col + 1, row + 1);
			}
		if (rules.isEmpty())
			return;
		start(0x1B2); // DVAL
		writeShort((short) 0);
		writeInt(0);
		writeInt(0);
		writeInt(-1);
		writeInt(rules.size());
		for (java.util.Iterator it = rules.entrySet().iterator(); it.hasNext();)
		{
			java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
			CellFormula rule = (CellFormula) entry.getKey();
			com.quavivan.paint.Rgn cells = (com.quavivan.paint.Rgn) entry.getValue();
			com.quavivan.paint.Rect first = cells.getRect(0);
			byte[] tokens = ruleTokens(rule.formula, first.top, first.left);
			start(0x1BE); // DV: a custom rule that shows its text on a refused entry, no titles or prompt (empty strings are one 0)
			writeInt(0x80107);
			for (int s = 0; s < 3; s++)
				writeUnicode("\0");
			writeUnicode(rule.text == null || rule.text.length() == 0 ? "\0" : rule.text);
			writeShort((short) tokens.length);
			writeShort((short) 0);
			writeRule(rule.formula, tokens, first.top, first.left);
			writeShort((short) 0);
			writeShort((short) 0);
			// The second formula is always empty.
			writeRule(null, new byte[0], first.top, first.left);
			writeRegion(cells, false);
		}
	}

	/**
	 * A CF record: the test, the lengths of its formulas' tokens, the format (a DXFN with the
	 * font's bold, italic, strikeout, underline and colour that the format sets) and the formulas.
	 */
	private void writeCondition(ConditionalFormat condition, int row, int col) throws Exception
	{
		CellPoint2 formula1 = ruleFormula(condition.m_formula1, row, col);
		CellPoint2 formula2 = ruleFormula(condition.m_formula2, row, col);
		byte[] tokens1 = ruleTokens(formula1, row, col);
		byte[] tokens2 = ruleTokens(formula2, row, col);
		com.quavivan.paint.FontFormat font = condition.format == null ? null : condition.format.font();
		boolean bold = font != null && font.isUsed(com.quavivan.paint.FontFormat.eBold);
		boolean italic = font != null && font.isUsed(com.quavivan.paint.FontFormat.eItalic);
		boolean strikeout = font != null && font.isUsed(com.quavivan.paint.FontFormat.eStrikethrough);
		boolean underline = font != null && font.isUsed(com.quavivan.paint.FontFormat.eUnderline);
		boolean color = font != null && font.isUsed(com.quavivan.paint.FontFormat.eColor);
		start(0x1B1); // CF
		writeByte((byte) condition.type);
		writeByte((byte) condition.operator);
		writeShort((short) tokens1.length);
		writeShort((short) tokens2.length);
		boolean anyFont = bold || italic || strikeout || underline || color;
		writeInt(0x3FFFFF | (anyFont ? 0x4000000 : 0)); // nothing but the font block
		writeShort((short) 0x8002);
		if (anyFont)
		{
			TextFont value = new TextFont();
			((com.quavivan.paint.FontFormatImpl) font).writeTo(value);
			writePadding(64); // no name
			writeInt(-1); // the height is the cell's
			writeInt((value.italic ? 2 : 0) | (value.strikeout ? 0x80 : 0));
			writeShort((short) (value.bold ? 700 : 400));
			writeShort((short) 0);
			writeByte((byte) (value.underline ? 1 : 0));
			writePadding(3);
			// -1 when the format leaves the colour as the cell's.
			writeInt(color ? value.color : -1);
			writeInt(0);
			writeInt((italic ? 0 : 2) | 0x18 | (strikeout ? 0 : 0x80)); // the styles left as the cell's
			writeInt(1);
			writeInt(underline ? 0 : 1);
			writeInt(bold ? 0 : 1);
			writeInt(1);
			writeInt(0);
			writeInt(0x7FFFFFFF);
			writeShort((short) 1);
		}
		writeRule(formula1, tokens1, row, col);
		writeRule(formula2, tokens2, row, col);
	}

	/**
	 * The compiled formula of a condition, or its text compiled at row, col; null when it has
	 * neither or its text does not compile (such a condition never holds).
	 */
	private CellPoint2 ruleFormula(CellFormula formula, int row, int col)
	{
		// A compiled formula is used as it is; missing or empty text returns the formula field,
		// which is then null.
		if (formula.formula != null || formula.text == null || formula.text.length() == 0)
			return formula.formula;
		BookImpl book = getBook();
		try
		{
			// A leading '=' is removed, and currentSheet with row and col is the base for relative
			// references.
			return book.getFormulaEngine().parse(formula.text.charAt(0) == '=' ? formula.text.substring(1) : formula.text, book, currentSheet, row, col, 0,
					null, book.getGroup().getBasicLocaleInfo());
		}
		catch (F1Exception e)
		{
			return null;
		}
	}

	/** The BIFF8 tokens of a formula seen from row, col; none in the native format or for no formula. */
	private byte[] ruleTokens(CellPoint2 formula, int row, int col) throws Exception
	{
		if (!isCompact() || formula == null)
			return new byte[0];
		prepareFormula(formula, row, col, 15);
		// prepareFormula leaves the tokens in textBytes and their count in length; they are copied
		// so each caller gets its own array.
		byte[] tokens = new byte[length];
		System.arraycopy(textBytes, 0, tokens, 0, length);
		return tokens;
	}

	/** A formula of a condition or rule: its tokens in BIFF8, its text in the native format (empty for no formula). */
	private void writeRule(CellPoint2 formula, byte[] tokens, int row, int col) throws Exception
	{
		if (isCompact())
			writeBytes(tokens);
		else
			writeUnicode(formula == null ? "" : getBook().getFormulaEngine().unparse(formula, getBook(), currentSheet, row, col,
					getBook().getGroup().getBasicLocaleInfo(536870912)).toString());
	}

	/** The areas of a region (a SQREF: their count, then the first and last row and column of each), after their bounds when asked. */
	private void writeRegion(com.quavivan.paint.Rgn region, boolean bounds) throws Exception
	{
		com.quavivan.paint.Rect box = new com.quavivan.paint.Rect();
		region.getRgnBox(box);
		// Starting at -1 writes the bounding box first. The area count goes out just before the
		// first area. A1:B2 and D4 with bounds give 0,3,0,3, then 2, then 0,1,0,1 and 3,3,3,3.
		for (int i = bounds ? -1 : 0; i < region.getNrRects(); i++)
		{
			com.quavivan.paint.Rect area = i < 0 ? box : region.getRect(i);
			if (i == 0)
				writeShort((short) region.getNrRects());
			writeCount(area.top);
			writeCount(area.bottom - 1);
			writeCappedShort(area.left);
			writeCappedShort(area.right - 1);
		}
	}

	/** PROTECT and PASSWORD of a protected book or sheet: the lock (a book's structure) and the verifier of its password. */
	private void writeProtection(boolean protect, boolean lock, short passwordHash) throws Exception
	{
		if (!protect)
			return;
		start(0x12); // PROTECT
		writeShort((short) (lock ? 1 : 0));
		start(0x13); // PASSWORD
		writeShort(passwordHash);
	}

	private com.quavivan.drawing.RecordWriter drawingWriter;

	/** The writer of the drawing records, with the sheet's anchors, made on first use. */
	private com.quavivan.drawing.RecordWriter drawingWriter()
	{
		// Made on first use and kept for every sheet after that.
		if (drawingWriter == null)
			drawingWriter = new com.quavivan.drawing.RecordWriter(new SheetShapeIO());
		return drawingWriter;
	}

	/** A record of the drawing records the buffer holds (BiffSheetReader.readDrawingData reads them back). */
	private void writeDrawingRecord(int recordType, com.quavivan.nio.ByteBuffer data) throws Exception
	{
		start(recordType);
		// Copies bytes 0 to limit - 1 out of the buffer one at a time.
		byte[] bytes = new byte[data.limit()];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = data.getAt(i);
		writeBytes(bytes);
	}

	private void writeCellHeader(int recordType, int row, int col) throws Exception
	{
		start(recordType);
		writeCount(row);
		writeCappedShort(col);
		writeShort((short) xfOf(row, col));
	}

	private void writeCell(SheetImpl sheet, int row, int col) throws Exception
	{
		int type = valueType(sheet, row, col);
		// A cell with no value and no formula is written only as a format record, and only when it
		// has its own format and lies within bounds.
		if (type == 0 && !isFormula(sheet, row, col))
		{
			// a cell with a format of its own and no value
			if (xfOf(row, col) != 15 && row <= maxRow && col <= maxColumn)
				writeCellHeader(0x201, row, col);
			return;
		}
		// A valued cell past the bounds is dropped, and markDirty is called.
		if (row > maxRow || col > maxColumn)
		{
			markDirty();
			return;
		}
		if (isFormula(sheet, row, col))
		{
			writeFormula(sheet, row, col, type);
			return;
		}
		switch (type)
		{
		case 1:
			writeCellHeader(0x203, row, col);
			writeDouble(sheet.getNumber(row, col));
			break;
		case 2:
			writeCellHeader(0xFD, row, col);
			// collectStrings indexed every such text, so the lookup finds it.
			writeInt(((Integer) stringIndex.get(sheet.getText(row, col))).intValue());
			break;
		case 3:
			writeCellHeader(0x205, row, col);
			writeByte((byte) (sheet.getLogical(row, col) ? 1 : 0));
			writeByte((byte) 0);
			break;
		default:
			writeCellHeader(0x205, row, col);
			// Errors share the record with logicals; the second byte 1 marks an error.
			writeByte((byte) errorCode(sheet, row, col));
			writeByte((byte) 1);
			break;
		}
	}

	/**
	 * A FORMULA record with the cached value; BIFF8 keeps the formula's tokens, the native
	 * format its text. A cell of an array formula holds tExp, the block's first cell, in BIFF8;
	 * an ARRAY record with the block and its formula follows the first cell. A text result
	 * follows in a STRING record.
	 */
	private void writeFormula(SheetImpl sheet, int row, int col, int type) throws Exception
	{
		String text = sheet.getFormula(row, col);
		RangeRef block = sheet.getArrayFormulaRange(row, col);
		byte[] tokens = null;
		int tokenLength = 0;
		int totalLength = 0;
		// Tokens exist only on the BIFF8 path; the native path keeps tokens null and writes text.
		if (isCompact())
		{
			// the cell's own formula: its text would print TRUE and FALSE empty (hidden resources)
			tokenLength = prepareFormula(sheet.getCell(row, col).getFormula(), row, col, 15);
			totalLength = length;
			tokens = new byte[totalLength];
			System.arraycopy(textBytes, 0, tokens, 0, totalLength);
		}
		writeCellHeader(6, row, col);
		// Eight bytes: a number as a double, otherwise 0xFFFF on top with a kind in the low byte
		// (0 text, 1 logical, 2 error, 3 empty) and the value in the next byte. TRUE gives
		// 0xFFFF000000010001.
		switch (type)
		{
		case 0:
			writeLong(0xFFFF000000000003L);
			break;
		case 1:
			writeDouble(sheet.getNumber(row, col));
			break;
		case 2:
			writeLong(0xFFFF000000000000L);
			break;
		case 3:
			writeLong(0xFFFF000000000001L | (sheet.getLogical(row, col) ? 0x10000L : 0));
			break;
		default:
			writeLong(0xFFFF000000000002L | ((long) errorCode(sheet, row, col) << 16));
			break;
		}
		writeShort((short) 1); // calculate on load
		writeInt(0);
		if (tokens == null)
		{
			writeUnicode(text);
		}
		else if (block != null)
		{
			// 5 is the length of tExp: one byte plus two 2-byte positions.
			writeShort((short) 5);
			writeByte((byte) 1); // tExp
			writeShort((short) block.getRow1());
			writeShort((short) block.getCol1());
		}
		else
		{
			writeShort((short) tokenLength);
			writeBytes(tokens);
		}
		// Only the block's top-left cell writes the ARRAY record.
		if (block != null && block.getRow1() == row && block.getCol1() == col)
		{
			start(0x221); // ARRAY
			writeCount(row);
			writeCount(block.getRow2());
			// BIFF8 writes the ARRAY columns as single bytes; the native format uses 16 bits.
			if (isCompact())
			{
				writeByte((byte) col);
				writeByte((byte) block.getCol2());
			}
			else
			{
				writeShort((short) col);
				writeShort((short) block.getCol2());
			}
			writeShort((short) 0);
			writeInt(0);
			if (tokens == null)
				writeUnicode(text);
			else
			{
				writeShort((short) tokenLength);
				writeBytes(tokens);
			}
		}
		// A text result follows in STRING, because collectStrings leaves formula results out of
		// the SST.
		if (type == 2)
		{
			start(0x207); // STRING
			writeUnicode(sheet.getText(row, col));
		}
	}
}
