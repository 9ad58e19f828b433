package com.f1j.spreadsheet;

import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.TextBuffer;
import com.quavivan.util.TextConverter;

/**
 * What the record reader and writer share: the book, the file type and the format version it
 * implies, the record buffer, the text conversion and the password cipher.
 * <p>
 * File types: 17 is the native format, a record stream whose version (1793) allows rows and
 * columns past the BIFF limits; 11 is BIFF8 (Excel 97 and later); 4 is BIFF5.
 */
public class RecordIO implements RecordMarker
{
	/** Version of the native format. */
	public static final int NATIVE_VERSION = 1793;
	/** Version of BIFF8. */
	public static final int BIFF8_VERSION = 0x600;
	/** Version of BIFF5. */
	public static final int BIFF5_VERSION = 0x500;

	/** Largest record body of BIFF8 and the native format; BIFF5 allows 2080 bytes. */
	static final int MAX_RECORD_DATA = 8224;

	/**
	 * The records written for the calculation engine, in the order of their one-byte ids, and
	 * the fixed length of each (-1 for records of varying length). No record is mapped: a writer
	 * for the engine writes none of the file's records.
	 */
	static final int[] recordIds = {};
	static final int[] recordLengths = {};

	BookImpl model;
	boolean forCalc;
	short biffType;
	int version;
	int codePage;
	String openPassword;
	String savePassword;
	short encryption;
	PasswordCipher cipher;
	boolean encrypting;

	boolean unicode;
	TextConverter converter;
	byte[] encodedText = new byte[256];
	TextBuffer scratchText = new TextBuffer();
	byte[] scratch = new byte[8];

	byte[] buffer;
	int bufferPos;
	int bufferLimit;

	int maxRow;
	int maxColumn;

	public RecordIO(BookImpl book, boolean forCalc, short biffType, int codePage, String openPassword, String savePassword, short encryption)
	{
		this.model = book;
		this.forCalc = forCalc;
		this.codePage = codePage;
		this.openPassword = openPassword;
		this.savePassword = savePassword;
		this.encryption = encryption;
		setBiffType(biffType);
		converter = new TextConverter(codePage);
	}

	/**
	 * Sets the file type and what follows from it: version, record size, text form and limits.
	 */
	void setBiffType(short biffType)
	{
		this.biffType = biffType;
		switch (biffType)
		{
		case 17:
			version = NATIVE_VERSION;
			break;
		case 4:
			version = BIFF5_VERSION;
			break;
		// Any type other than 17 and 4, 11 included, is taken as BIFF8.
		default:
			version = BIFF8_VERSION;
			break;
		}
		// Text is Unicode for BIFF8 and the native format, single-byte for BIFF5.
		unicode = version >= BIFF8_VERSION;
		// The 4-byte header plus the largest body: 8228 bytes for BIFF8 and native, 2084 for
		// BIFF5.
		bufferLimit = 4 + (version >= BIFF8_VERSION ? MAX_RECORD_DATA : 2080);
		// Replaced only when too small, always at 8256 bytes, which holds any type's limit plus
		// 16.
		if (buffer == null || buffer.length < bufferLimit + 16)
			buffer = new byte[MAX_RECORD_DATA + 32];
		// Highest row: the sheet's own limit in the native format, 65535 in BIFF8, 16383 in BIFF5.
		maxRow = version >= NATIVE_VERSION ? CellRange.MAX_ROW : version >= BIFF8_VERSION ? 65535 : 16383;
		maxColumn = version >= NATIVE_VERSION ? CellRange.MAX_COL : 255;
	}

	public final BookImpl getBook()
	{
		return model;
	}

	public final short getBiffType()
	{
		return biffType;
	}

	/**
	 * The format version: 1793 for the native format, 0x600 for BIFF8, 0x500 for BIFF5.
	 */
	public final int getVersion()
	{
		return version;
	}

	/**
	 * 8 for BIFF8 and the native format, 5 for BIFF5.
	 */
	public final int getBiffVersion()
	{
		return version >= BIFF8_VERSION ? 8 : 5;
	}

	/**
	 * True for the BIFF formats, whose numbers and coordinates are stored in 16 bits.
	 */
	public final boolean isCompact()
	{
		return version < NATIVE_VERSION;
	}

	/**
	 * The mode the formula writer and reader of the calculation engine work in: 2 for BIFF8
	 * tokens, 0 for the native format.
	 */
	public final short getWriteMode()
	{
		return isCompact() ? (short) 2 : 0;
	}

	final void setBufferOffset(int offset)
	{
		bufferPos = offset;
	}

	final int bufferLength()
	{
		return bufferPos;
	}

	final int getShort(int offset)
	{
		// Little-endian and sign-extended: bytes 0xFF 0xFF give -1 here and 65535 from
		// getRecordTypeAt.
		return (short) ((buffer[offset] & 0xFF) | (buffer[offset + 1] & 0xFF) << 8);
	}

	final int getRecordTypeAt(int offset)
	{
		return getShort(offset) & 0xFFFF;
	}

	final void growEncodedText(int length)
	{
		// Grows only, and the old contents are not kept.
		if (length > encodedText.length)
			encodedText = new byte[length];
	}

	void invalidPassword() throws AccessDeniedException
	{
		throw new AccessDeniedException(AccessDeniedException.eInvalidPassword);
	}
}
