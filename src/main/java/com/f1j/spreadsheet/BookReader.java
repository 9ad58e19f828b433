/*
 * Reads a book stream in two stages: first the globals up to their EOF, then one BOF..EOF block
 * per sheet. The globals loop applies fonts, palette, link tables and protection at once, but only
 * gathers FORMAT, XF, NAME and BOUNDSHEET data. At the globals EOF, buildFormats turns the
 * gathered formats into cell format entries. After the loop, makeSheets and defineNames create the
 * sheets and then the names, so each name finds the sheets it points at. Records that neither loop
 * handles go first to the pivot reader and then to the query data records.
 */
package com.f1j.spreadsheet;

import com.f1j.io.InputSource;
import com.quavivan.paint.Palette;
import com.quavivan.paint.TextFont;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatSections;

import java.util.ArrayList;

/**
 * Reads a whole book from its record stream: the book's records (passwords, shared strings,
 * sheet names) and then each sheet's records, in the order the sheets were written.
 */
public class BookReader extends BiffSheetReader
{
	/**
	 * sheetNames and sheetStates are parallel lists, one entry per BOUNDSHEET record, and their
	 * size is the book's sheet count.
	 */
	private final ArrayList sheetNames = new ArrayList();
	private final ArrayList sheetStates = new ArrayList();
	private int fontCount;
	private final ArrayList formatCodes = new ArrayList();
	private final ArrayList xfRecords = new ArrayList();
	/**
	 * One Object[] per NAME record: options, scope, a third number, the name text, and then either
	 * the definition text (native) or the token bytes (BIFF8).
	 */
	private final ArrayList names = new ArrayList();
	/** Takes the pivot records of the book and its sheets. */
	private com.f1j.ss.pivot.PivotStreamReader pivots;
	/**
	 * Guards makeSheets, which a SUPBOOK record may already have run before read calls it.
	 */
	private boolean sheetsMade;

	public BookReader(BookImpl book, InputSource in, short fileType, ReadParams params)
	{
		super(book, in, fileType, params);
	}

	/**
	 * Reads the book; returns its file type.
	 */
	public short read() throws Exception
	{
		if (!nextRecord() || recordType != 0x0809)
			ReadErrors.throwInvalidFile();
		readBof();
		// the engine collects its garbage here, before the link tables are read
		model.rebuildFormats();
		pivots = new com.f1j.ss.pivot.PivotStreamReader(model, this, getBiffVersion());
		readGlobals();
		int count = sheetNames.size();
		if (count == 0)
			ReadErrors.throwInvalidFile();
		makeSheets();
		defineNames();
		// Sheet blocks are read in BOUNDSHEET order, each into the sheet at the same index.
		for (int i = 0; i < count; i++)
		{
			sheet = model.getSheet(i);
			readSheet();
		}
		// Hidden states are applied only after every sheet has been read.
		for (int i = 0; i < count; i++)
		{
			short state = ((Short) sheetStates.get(i)).shortValue();
			if (state != 0)
				model.getSheet(i).setHiddenState(state);
		}
		pivots.complete();
		return biffType;
	}

	/**
	 * A lock of the book's protection records: a lock that is on protects the book with its flag,
	 * one that is off leaves the flag out.
	 */
	private void protectBook(int flag, boolean lock)
	{
		// The first lock on an unprotected book replaces the flags instead of adding to them. For
		// example, with protectedFlag false and 0x40000000 left in the flags, PROTECT on gives
		// 0x80000000, and a WINDOWPROTECT on after it gives 0xC0000000.
		if (lock)
			model.protectionFlags = (model.protectedFlag ? model.protectionFlags : 0) | flag;
		else
			model.protectionFlags &= ~flag;
		// A lock that is off never clears protectedFlag. Only a lock that is on, or a non-zero
		// PASSWORD hash, sets it.
		model.protectedFlag |= lock;
	}

	/**
	 * Gives the book the sheets of the file with their names, once: every sheet has its name
	 * before the link tables, formulas and names that refer to it are read.
	 */
	private void makeSheets() throws Exception
	{
		if (sheetsMade)
			return;
		sheetsMade = true;
		int count = sheetNames.size();
		model.setNumSheets(count);
		// the sheets of a new book may hold names the file gives to other sheets
		for (int i = 0; i < count; i++)
			model.getSheet(i).name = null;
		for (int i = 0; i < count; i++)
			model.getSheet(i).setName((String) sheetNames.get(i));
	}

	/**
	 * The BOF record: "Ac" and the version for the native format, the BIFF version otherwise.
	 */
	private void readBof() throws Exception
	{
		int version = readUShort();
		if (version == 0x6341)
		{
			if (readUShort() < NATIVE_VERSION)
				ReadErrors.throwInvalidFile();
			setBiffType((short) 17);
		}
		else if (version == BIFF8_VERSION)
		{
			// A BIFF8 BOF is rejected once the type is already native.
			if (biffType == 17)
				ReadErrors.throwInvalidFile();
			setBiffType((short) 11);
		}
		else
			throw new F1Exception((short) 12, Resources.getResources(model.getGroup()).getString(1073741829));
	}

	private void readGlobals() throws Exception
	{
		ReadResults results = model.getReadResults();
		while (nextRecord())
		{
			switch (recordType)
			{
			case 10: // EOF
				// Runs here, before read calls makeSheets, so the sheets it refreshes are those
				// the book has at this point unless a SUPBOOK record already made them.
				buildFormats();
				return;
			case 0x31: // FONT
				// Reads the height, attribute bits, colour and weight, skips a word, reads the
				// underline byte and skips three bytes before the name. A weight of 700 or more is
				// bold, attribute bit 2 is italic, and bits 8, 0x10 and 0x20 are passed to set as
				// its next three flags.
				int height = readUShort();
				int attributes = readUShort();
				int color = readUShort();
				int weight = readUShort();
				readUShort();
				int underline = readByte();
				skip(3);
				model.getOrCreateFont(fontCount++).set(height, weight >= 700, (attributes & 2) != 0, underline != 0,
						(attributes & 8) != 0, (attributes & 0x10) != 0, (attributes & 0x20) != 0, color, readName());
				break;
			case 0x92: // PALETTE: the colours of entries 8 on
				for (int i = 0, count = readUShort(); i < count; i++)
				{
					// The int holds red in its low byte, then green, then blue. For example,
					// 0x00FF8040 gives red 0x40, green 0x80 and blue 0xFF.
					int rgb = readInt();
					model.getPalette().setColor(Palette.FIRST_EDITABLE + i, rgb & 0xFF, rgb >> 8 & 0xFF, rgb >> 16 & 0xFF);
				}
				break;
			case 0x41E: // FORMAT
				formatCodes.add(new Object[] { Integer.valueOf(readUShort()), readString() });
				break;
			case 0xE0: // XF
				// Kept for buildFormats: three words (font, format, flag bits), four bytes, two
				// border ints and a closing word.
				int[] xf = new int[10];
				for (int i = 0; i < 3; i++)
					xf[i] = readUShort();
				for (int i = 3; i < 7; i++)
					xf[i] = readByte() & 0xFF;
				xf[7] = readInt();
				xf[8] = readInt();
				xf[9] = readUShort();
				xfRecords.add(xf);
				break;
			case 0x18: // NAME: the native format's text, BIFF8's tokens
				if (!isCompact())
					names.add(new Object[] { Integer.valueOf(readUShort()), Integer.valueOf(readUShort()), Integer.valueOf(readUShort()), readString(), readString() });
				else
				{
					int options = readUShort();
					skip(1);
					int length = readByte() & 0xFF;
					int tokenLength = readUShort();
					skip(2);
					int scope = readUShort();
					skip(4);
					String text = readString((short) length);
					byte[] tokens = new byte[remaining()];
					readFully(tokens, 0, tokens.length);
					// With option bit 0x20, the first character of the text is a built-in name
					// code, and the text becomes that built-in name.
					if ((options & 0x20) != 0)
						text = CellData.getBuiltinName(text.charAt(0));
					names.add(new Object[] { Integer.valueOf(options), Integer.valueOf(scope), Integer.valueOf(tokenLength), text, tokens });
				}
				break;
			case 0x1AE: // SUPBOOK: the book itself, the add-in functions or another book and its sheets
				makeSheets();
				int sheets = readUShort();
				int code = readUShort();
				// For codes 0x401 and 0x3A01 no path or sheet list is read. Otherwise the code is
				// passed as the path string's length, followed by one name per sheet, and a record
				// with no sheets reads no path either.
				String[] sheetList = new String[code == 0x401 || code == 0x3A01 ? 0 : sheets];
				String path = sheetList.length > 0 ? readString((short) code) : null;
				for (int i = 0; i < sheetList.length; i++)
					sheetList[i] = readString();
				getReader2().addSupBook(code == 0x401, code == 0x3A01, path, sheetList);
				break;
			case 0x23: // EXTERNNAME
				int nameOptions = readUShort();
				skip(4);
				getReader2().addExternName(readName(), (nameOptions & 0x20) != 0, 0);
				break;
			case 0x17: // EXTERNSHEET
				int refs = readUShort();
				for (int i = 0; i < refs; i++)
					getReader2().addArea(refs, i, readUShort(), readShort(), readShort());
				break;
			case 47: // FILEPASS
				String password = openPassword;
				// Without an open password the default one is tried. Only a password other than
				// the default is reported in the read results.
				if (password == null || password.length() == 0)
					password = "VelvetSweatshop";
				cipher = new PasswordCipher(model.getGroup(), (int) position, buffer, 0, recordLength, password);
				encrypting = true;
				if (!"VelvetSweatshop".equals(cipher.password))
					results.openPassword = cipher.password;
				results.encryption = cipher.encryptionType;
				break;
			case 0x5B: // FILESHARING
				readUShort();
				results.savePasswordHash = readShort();
				break;
			case 0x12: // PROTECT: the book's structure is locked
				protectBook(0x80000000, readUShort() != 0);
				break;
			case 0x19: // WINDOWPROTECT: the book's windows are locked
				protectBook(0x40000000, readUShort() != 0);
				break;
			case 0x13: // PASSWORD: a password protects the book, with its locks or none
				model.protectionPasswordHash = readShort();
				model.protectedFlag |= model.protectionPasswordHash != 0;
				break;
			case 0x42: // CODEPAGE
				codePage = readUShort();
				break;
			case 0x85: // BOUNDSHEET
				// The skipped int is the sheet's stream position, since the sheet blocks are read
				// in sequence instead.
				readInt();
				// Only the low two bits of the state are kept, and 0 makes read skip
				// setHiddenState for that sheet.
				sheetStates.add(Short.valueOf((short) (readByte() & 3)));
				readByte();
				sheetNames.add(readName());
				break;
			case 0xEB: // MSODRAWINGGROUP
				byte[] drawings = readDrawingData();
				drawingReader = new com.quavivan.drawing.DrawingRecordReader(shapeIO);
				drawingReader.read(model.getDrawingsState(), model, drawings, 0, drawings.length);
				break;
			case 0xFC: // SST
				readInt();
				int unique = readInt();
				// The first count is skipped, and the unique count sizes the table, which is read
				// whole from this record.
				sharedStrings = new String[unique];
				for (int i = 0; i < unique; i++)
					sharedStrings[i] = readString();
				break;
			default:
				if (!pivots.visit(recordType, null))
					com.f1j.data.query.DataRecords.read(this, model, null);
				break;
			}
		}
		// Running out of records before the globals EOF rejects the file.
		ReadErrors.throwInvalidFile();
	}

	/**
	 * The book's fonts, number formats and cell formats as the file gives them; the built-in
	 * ones the file does not hold are made as for a new book.
	 */
	private void buildFormats() throws Exception
	{
		BasicLocaleInfo locale = model.getGroup().getBasicLocaleInfo(1610612736);
		// a format number past the book's formats (Excel's own start at 164) takes the next free place
		java.util.HashMap formatIndex = new java.util.HashMap();
		for (int i = 0; i < formatCodes.size(); i++)
		{
			Object[] code = (Object[]) formatCodes.get(i);
			int id = ((Integer) code[0]).intValue();
			FormatSections format = new FormatSections();
			// A code that fails to parse is dropped. An XF naming it then keeps the book's format
			// at that number, or falls back to the default format if the number is past the list.
			if (!format.parse(model.getGroup(), model.getGroup().getStringParser((String) code[1]), new int[1], locale))
				continue;
			FormatSections old = id < model.getValueFormatCount() ? model.getValueFormat(id) : null;
			if (old != null)
				format.locked = old.locked; // a built-in format stays hidden or shown as the book has it
			if (old != null && old.compare(format, null) == 0)
				continue;
			if (id < model.getValueFormatCount())
				model.valueFormats.set(id, format);
			else
				formatIndex.put(code[0], Integer.valueOf(model.indexOfValueFormat(model.internValueFormat(format))));
		}
		int count = xfRecords.size();
		xfEntries = new FormatEntry[count];
		if (count > 0)
			model.cellFormats.ensureSize(Math.max(count, model.cellFormats.getSize()));
		for (int i = 0; i < count; i++)
		{
			int[] xf = (int[]) xfRecords.get(i);
			// File font 4 is not counted, so file font 5 becomes font 4 here, while 0..3 map to
			// themselves. A number with no font uses the default font.
			int fontNumber = xf[0] < 4 ? xf[0] : xf[0] - 1;
			TextFont font = fontNumber < model.getFontCount() && model.getFont(fontNumber) != null ? model.getFont(fontNumber) : model.getDefaultFont();
			if (formatIndex.containsKey(Integer.valueOf(xf[1])))
				xf[1] = ((Integer) formatIndex.get(Integer.valueOf(xf[1]))).intValue();
			FormatSections valueFormat = xf[1] < model.getValueFormatCount() ? model.getValueFormat(xf[1]) : null;
			int used = xf[6];
			FormatEntry entry = new FormatEntry();
			entry.init(font, valueFormat != null ? valueFormat : model.getDefaultValueFormat2(), model.getDefaultFormula2(), (xf[2] & 1) != 0, (xf[2] & 2) != 0,
					(used & 8) != 0, (xf[2] & 8) != 0, xf[2] >> 4 & 0xFFF, null, (short) (xf[3] & 7), (xf[3] & 8) != 0,
					(short) (xf[3] >> 4 & 7), (short) xf[4], (xf[5] & 0x10) != 0, (short) (xf[5] >> 6 & 3), (xf[2] & 4) != 0,
					(used & 4) != 0, (used & 0x10) != 0, (used & 0x20) != 0, (used & 0x40) != 0, (used & 0x80) != 0,
					xf[8] >>> 26, xf[9] & 0x7F, xf[9] >> 7 & 0x7F, (xf[9] & 0x4000) != 0);
			// An XF whose number format was not found records index 0 while using the default
			// format.
			entry.numberFormatIndex = valueFormat != null ? xf[1] : 0;
			entry.merged = (xf[5] & 0x20) != 0;
			// xf[7] packs the four side styles in 4-bit fields from bit 0, the left and right
			// colours in 7-bit fields at bits 16 and 23, and the diagonal flags in bits 30 and 31.
			// For example, 0x00000021 gives left style 1 and right style 2.
			entry.borders.leftStyle = (byte) (xf[7] & 15);
			entry.borders.rightStyle = (byte) (xf[7] >> 4 & 15);
			entry.borders.topStyle = (byte) (xf[7] >> 8 & 15);
			entry.borders.bottomStyle = (byte) (xf[7] >> 12 & 15);
			entry.borders.leftColor = (byte) (xf[7] >> 16 & 0x7F);
			entry.borders.rightColor = (byte) (xf[7] >> 23 & 0x7F);
			entry.borders.diagDown = (xf[7] & 1 << 30) != 0;
			entry.borders.diagUp = (xf[7] & 1 << 31) != 0;
			// xf[8] packs the top, bottom and diagonal colours in 7-bit fields from bit 0 and the
			// diagonal style at bit 21. Its top six bits went to init above.
			entry.borders.topColor = (byte) (xf[8] & 0x7F);
			entry.borders.bottomColor = (byte) (xf[8] >> 7 & 0x7F);
			entry.borders.diagColor = (byte) (xf[8] >> 14 & 0x7F);
			entry.borders.diagStyle = (byte) (xf[8] >> 21 & 15);
			entry.hasBorders = !entry.borders.isEmpty();
			entry.fontSet = entry.applyFont;
			entry.numberSet = entry.applyNumber;
			entry.alignmentSet = entry.applyAlignment;
			entry.bordersSet = entry.applyBorder;
			entry.fillSet = entry.applyPattern;
			entry.protectionSet = entry.applyProtection;
			model.cellFormats.set(i, entry);
			xfEntries[i] = entry;
		}
		// Parents are linked in a second pass because an XF may name a later one. A parent index
		// beyond the entries read is left unlinked.
		for (int i = 0; i < count; i++)
			if (xfEntries[i].parentIndex < count)
				xfEntries[i].parent = xfEntries[xfEntries[i].parentIndex];
		// the sheets take the formats read
		for (int i = 0; count > 0 && i < model.getSheetCount(); i++)
		{
			SheetImpl each = model.getSheet(i);
			each.refreshFormats();
			each.rows.rebuild();
			each.columns.rebuild();
		}
	}

	/**
	 * The names, once the sheets they refer to have their names; BIFF8 names take the places
	 * their tokens index before any tokens are read.
	 */
	private void defineNames() throws Exception
	{
		BasicLocaleInfo locale = model.getGroup().getBasicLocaleInfo(536870912);
		// The first pass gives every BIFF8 name its slot, text, scope and hidden flag, so tokens
		// parsed in the second pass can refer to any name, even a later one.
		for (int i = 0; isCompact() && i < names.size(); i++)
		{
			Object[] name = (Object[]) names.get(i);
			int scope = ((Integer) name[1]).intValue();
			CellData defined = model.getOrCreateDefinedName(i);
			defined.setName((String) name[3], true);
			// Scope n names sheet n-1. A scope of 0, or one beyond the sheet count, leaves the
			// name without a sheet.
			defined.sheet = scope > 0 && scope <= model.getSheetCount() ? model.getSheet(scope - 1) : null;
			defined.hidden = (((Integer) name[0]).intValue() & 1) != 0;
		}
		for (int i = 0; i < names.size(); i++)
		{
			Object[] name = (Object[]) names.get(i);
			if (isCompact())
			{
				byte[] tokens = (byte[]) name[4];
				CellData defined = model.getDefinedNameAt(i);
				if (tokens.length > 0) // a name with no definition (an unknown function's) stays undefined
					defined.setExpr((CellPoint2) getReader2().parseTokens(tokens, 0, ((Integer) name[2]).intValue(), tokens.length, defined.sheet, 0, 0, 0));
				continue;
			}
			int scope = ((Integer) name[1]).intValue();
			SheetImpl scopeSheet = scope > 0 && scope <= model.getSheetCount() ? model.getSheet(scope - 1) : null;
			// A native name is defined from its text in one call, then looked up again to set its
			// hidden bit. If the lookup finds nothing, no name is changed.
			model.defineNameWithOptions(scopeSheet, scopeSheet, 0, 0, (String) name[3], (String) name[4], locale,
					(short) ((Integer) name[2]).intValue(), false);
			CellData defined = model.getDefinedNameFor((String) name[3], scopeSheet);
			if (defined != null)
				defined.hidden = (((Integer) name[0]).intValue() & 1) != 0;
		}
	}

	private void readSheet() throws Exception
	{
		// Each sheet block must open with its own BOF and end with EOF, and running out of records
		// first rejects the file.
		if (!nextRecord() || recordType != 0x0809)
			ReadErrors.throwInvalidFile();
		while (nextRecord())
		{
			if (recordType == 10)
				return;
			if (!readSheetRecord())
				if (!pivots.visit(recordType, sheet))
					com.f1j.data.query.DataRecords.read(this, model, sheet);
		}
		ReadErrors.throwInvalidFile();
	}
}
