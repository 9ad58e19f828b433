package com.f1j.spreadsheet;

import com.f1j.io.MemoryStream;
import com.f1j.io.SeekableOutput;
import com.f1j.io.Storage;
import com.quavivan.util.F1Exception;
import com.quavivan.util.TextBuffer;

import java.util.ArrayList;
import java.util.HashMap;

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

	private long[] sheetOffsets;
	private ArrayList strings;
	private HashMap stringIndex;

	public ModelOutput(BookImpl book, Storage storage, SeekableOutput stream, boolean forCalc, short fileType, boolean dual, WriteParams params) throws Exception
	{
		super(book, stream, forCalc, fileType, params, true);
		this.storage = storage;
		this.dual = dual;
		this.params = params;
	}

	private ModelOutput(ModelOutput other, SeekableOutput stream) throws Exception
	{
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
		return builtin ? 0x20 : 0;
	}

	/**
	 * Starts a record of the type; the records of a data object follow it.
	 */
	public void writeRecordId(int recordType) throws Exception
	{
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
		collectStrings();
		// first pass: where each sheet starts
		MemoryStream probe = new MemoryStream();
		ModelOutput sizing = new ModelOutput(this, probe);
		sizing.strings = strings;
		sizing.stringIndex = stringIndex;
		sizing.setBiffType(fileType);
		sizing.writeBook();
		sizing.closeStream();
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
			endRecord();
			offsets[i] = getPosition();
			writeSheet((SheetImpl) book.getSheet(i));
		}
		endRecord();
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
			start(47);
			flushRecordHeaderForCipher();
		}
		if (savePassword != null && savePassword.length() > 0)
		{
			start(0x5B); // FILESHARING
			writeShort((short) 1);
			byte[] bytes = passwordBytes(savePassword);
			writeShort(PasswordHash.computeVerifier(bytes, bytes.length, true));
			writeShort((short) 0);
			writeByte((byte) 0);
		}
		start(0x42); // CODEPAGE
		writeShort((short) 1200);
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
		for (int i = 0; i < 5; i++)
		{
			start(0x31); // FONT
			writeShort((short) 200);
			writeShort((short) 0);
			writeShort((short) 0x7FFF);
			writeShort((short) 400);
			writeShort((short) 0);
			writeByte((byte) 0);
			writeByte((byte) 0);
			writeByte((byte) 0);
			writeByte((byte) 0);
			writeShortName("Arial");
		}
		for (int i = 0; i < 16; i++)
			writeXf(i < 15);
		start(0x293); // STYLE: Normal
		writeShort((short) 0x8000);
		writeByte((byte) 0);
		writeByte((byte) 0xFF);
		for (int i = 0; i < sheetCount; i++)
		{
			Sheet sheet = book.getSheet(i);
			start(0x85); // BOUNDSHEET
			writeInt(sheetOffsets == null ? 0 : (int) sheetOffsets[i]);
			writeByte((byte) sheet.getHiddenState());
			writeByte((byte) 0);
			writeShortName(sheet.getName());
		}
		start(0xFC); // SST
		writeInt(strings.size());
		writeInt(strings.size());
		for (int i = 0; i < strings.size(); i++)
			writeUnicode((String) strings.get(i));
		start(EOF);
	}

	/**
	 * The FILEPASS record: the cipher's header, after which the records are encrypted.
	 */
	private void flushRecordHeaderForCipher() throws Exception
	{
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
		int length = prepareString(name, 255);
		writeByte((byte) length);
		writeText();
	}

	private void writeXf(boolean style) throws Exception
	{
		start(0xE0);
		writeShort((short) 0);
		writeShort((short) 0);
		writeShort((short) (style ? 0xFFF5 : 0x0001));
		writeByte((byte) 0x20);
		writeByte((byte) 0);
		writeByte((byte) 0);
		writeByte((byte) (style ? 0xF4 : 0));
		writeInt(0);
		writeInt(0);
		writeShort((short) 0x20C0);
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
					if (isFormula(sheet, row, col) || valueType(sheet, row, col) != 2)
						continue;
					String text = sheet.getText(row, col);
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
		return Math.abs(sheet.getType(row, col));
	}

	static boolean isFormula(Sheet sheet, int row, int col)
	{
		String entry = sheet.getEntry(row, col);
		return entry != null && entry.length() > 1 && entry.charAt(0) == '=' && sheet.getType(row, col) < 0;
	}

	private void writeSheet(SheetImpl sheet) throws Exception
	{
		writeBof(0x0010);
		int lastRow = sheet.getLastRow();
		int lastCol = sheet.getLastCol();
		int defaultWidth = sheet.getDefaultColWidth();
		for (int col = 0; col <= lastCol; col++)
		{
			int width = sheet.getColWidth(col);
			boolean hidden = sheet.isColHidden(col);
			if (width == defaultWidth && !hidden)
				continue;
			start(0x7D); // COLINFO
			writeCappedShort(col);
			writeCappedShort(col);
			writeShort((short) width);
			writeShort((short) 15);
			writeShort((short) (hidden ? 1 : 0));
			writeShort((short) 0);
		}
		start(0x200); // DIMENSIONS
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
		for (int row = 0; row <= lastRow; row++)
		{
			int rowLastCol = sheet.getLastColForRow(row);
			for (int col = 0; col <= rowLastCol; col++)
				writeCell(sheet, row, col);
		}
		start(0x23E); // WINDOW2
		writeShort((short) 0x06B6);
		writeShort((short) 0);
		writeShort((short) 0);
		writeInt(64);
		writeShort((short) 0);
		writeShort((short) 0);
		writeInt(0);
		start(EOF);
	}

	private void writeCellHeader(int recordType, int row, int col) throws Exception
	{
		start(recordType);
		writeCount(row);
		writeCappedShort(col);
		writeShort((short) 15);
	}

	private void writeCell(SheetImpl sheet, int row, int col) throws Exception
	{
		int type = valueType(sheet, row, col);
		if (type == 0)
			return;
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
			writeInt(((Integer) stringIndex.get(sheet.getText(row, col))).intValue());
			break;
		case 3:
			writeCellHeader(0x205, row, col);
			writeByte((byte) (sheet.getLogical(row, col) ? 1 : 0));
			writeByte((byte) 0);
			break;
		default:
			writeCellHeader(0x205, row, col);
			writeByte((byte) BiffSheetReader.errorCode(sheet.getText(row, col)));
			writeByte((byte) 1);
			break;
		}
	}

	/**
	 * A FORMULA record with the cached value; BIFF8 keeps the formula's tokens, the native
	 * format its text. A text result follows in a STRING record.
	 */
	private void writeFormula(SheetImpl sheet, int row, int col, int type) throws Exception
	{
		String text = sheet.getFormula(row, col);
		byte[] tokens = null;
		int tokenLength = 0;
		int totalLength = 0;
		if (isCompact())
		{
			BookImpl book = getBook();
			CellPoint2 formula = book.getFormulaEngine().parse(text, book, sheet, row, col, 0, null, book.getGroup().getBasicLocaleInfo(536870912));
			tokenLength = prepareFormula(formula, row, col, 15);
			totalLength = length;
			tokens = new byte[totalLength];
			System.arraycopy(textBytes, 0, tokens, 0, totalLength);
		}
		writeCellHeader(6, row, col);
		switch (type)
		{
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
			writeLong(0xFFFF000000000002L | ((long) BiffSheetReader.errorCode(sheet.getText(row, col)) << 16));
			break;
		}
		writeShort((short) 1); // calculate on load
		writeInt(0);
		if (tokens == null)
		{
			writeUnicode(text);
		}
		else
		{
			writeShort((short) tokenLength);
			writeBytes(tokens);
		}
		if (type == 2)
		{
			start(0x207); // STRING
			writeUnicode(sheet.getText(row, col));
		}
	}
}
