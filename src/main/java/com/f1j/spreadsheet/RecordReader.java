package com.f1j.spreadsheet;

import com.f1j.io.InputSource;
import com.quavivan.util.InvalidFileException;

import java.io.IOException;

/**
 * Reads a record stream: each record is a 16-bit type, a 16-bit length and its data. The read
 * methods take values from the current record; where a record's data runs on in CONTINUE
 * records (type 60), they are taken in as the reads reach them. Once a cipher is set, record
 * data is decrypted as it is read.
 */
public class RecordReader extends RecordIO
{
	/** Bytes of the first record, already taken from the input by the caller; used once. */
	public byte[] firstRecord;

	InputSource in;
	ReadParams params;

	int recordType = -1;
	int recordLength;
	int pos;
	long recordStart;
	long position;

	// The header of the next record, once peeked
	boolean peeked;
	int peekType;
	int peekLength;
	boolean atEnd;

	private final byte[] header = new byte[4];

	public RecordReader(BookImpl book, InputSource in, short fileType, ReadParams params)
	{
		// Null params read with code page 0 and no password.
		super(book, false, fileType, params == null ? 0 : params.codePage, params == null ? null : params.password, null, (short) 0);
		this.in = in;
		this.params = params;
	}

	/**
	 * Reads the header of the next record; false at the end of the input.
	 */
	private boolean readHeader() throws IOException
	{
		// A header already peeked is used here instead of four more bytes.
		if (peeked)
		{
			peeked = false;
			return !atEnd;
		}
		// nextRecord takes a pending first record before calling this, so nothing is read here
		// while one is pending.
		if (firstRecord != null)
			return true;
		int n = in.read(header, 0, 4);
		// Fewer than 4 bytes, a partial header included, counts as the end of the input.
		if (n < 4)
		{
			atEnd = true;
			return false;
		}
		peekType = (header[0] & 0xFF) | (header[1] & 0xFF) << 8;
		peekLength = (header[2] & 0xFF) | (header[3] & 0xFF) << 8;
		return true;
	}

	/**
	 * Moves to the next record; false at the end of the input.
	 */
	public boolean nextRecord() throws IOException, InvalidFileException
	{
		if (firstRecord != null)
		{
			byte[] first = firstRecord;
			firstRecord = null;
			peeked = false;
			recordType = (first[0] & 0xFF) | (first[1] & 0xFF) << 8;
			recordLength = (first[2] & 0xFF) | (first[3] & 0xFF) << 8;
			System.arraycopy(first, 4, buffer, 0, recordLength);
			recordStart = 0;
			// Positions count from the start of the stream, headers included: a 20-byte first
			// record leaves position at 24.
			position = 4 + recordLength;
			// a source that was given back from its start still holds the first record
			if (in.isSeekable() && in.getPosition() == 0)
				in.seek(position);
			pos = 0;
			return true;
		}
		if (!readHeader())
		{
			recordType = -1;
			recordLength = 0;
			pos = 0;
			return false;
		}
		recordType = peekType;
		recordLength = peekLength;
		recordStart = position;
		// position still points at this header; loadData adds the header's 4 bytes and the data.
		loadData(0, recordLength);
		pos = 0;
		return true;
	}

	/**
	 * Reads length bytes of record data into the buffer at offset, decrypting them.
	 */
	private void loadData(int offset, int length) throws IOException, InvalidFileException
	{
		if (offset + length > buffer.length)
		{
			// Grows to exactly offset + length and keeps the bytes already loaded, as CONTINUE
			// data is appended after them.
			byte[] grown = new byte[offset + length];
			System.arraycopy(buffer, 0, grown, 0, offset);
			buffer = grown;
		}
		// A short read of record data means the file is cut off.
		if (in.read(buffer, offset, length) != length)
			ReadErrors.throwInvalidFile();
		long dataStart = position + 4;
		position = dataStart + length;
		if (encrypting)
		{
			// The cipher gets every record's stream offset and length before its data, whether or
			// not the data is decrypted.
			cipher.writeRecordHeader((int) (dataStart - 4), length);
			switch (recordType)
			{
			// Data of these record types stays as read; the cipher only passes over their bytes.
			case 47:
			case 225:
			case 0x0809:
				cipher.discard(length);
				break;
			default:
				cipher.decrypt(buffer, offset, offset + length);
				break;
			}
		}
	}

	/**
	 * The type of the next record, without moving to it; -1 at the end of the input.
	 */
	public int peekRecordType() throws IOException
	{
		if (!peeked)
		{
			// A pending first record answers without reading the input or setting peeked.
			if (firstRecord != null)
				return (firstRecord[0] & 0xFF) | (firstRecord[1] & 0xFF) << 8;
			peeked = true;
			int n = in.read(header, 0, 4);
			if (n < 4)
			{
				atEnd = true;
				return -1;
			}
			// Set here so that a header peeked after an earlier end is taken as a record.
			atEnd = false;
			peekType = (header[0] & 0xFF) | (header[1] & 0xFF) << 8;
			peekLength = (header[2] & 0xFF) | (header[3] & 0xFF) << 8;
		}
		return atEnd ? -1 : peekType;
	}

	public final int getRecordType()
	{
		return recordType;
	}

	public final int getRecordLength()
	{
		return recordLength;
	}

	/**
	 * Bytes of the current record not read yet.
	 */
	public final int remaining()
	{
		return recordLength - pos;
	}

	/**
	 * Makes count bytes readable, taking in a following CONTINUE record when the current data
	 * ends.
	 */
	void need(int count) throws IOException, InvalidFileException
	{
		// Data is appended after the current record's, so pos keeps counting through one joined
		// record.
		while (pos + count > recordLength)
		{
			// Only a CONTINUE record may supply the missing bytes; anything else makes the file
			// invalid.
			if (peekRecordType() != 60)
				ReadErrors.throwInvalidFile();
			readHeader();
			int more = peekLength;
			int saved = recordType;
			// The type is 60 while loading, so the data is decrypted even when the record it
			// continues is one left as read.
			recordType = 60;
			loadData(recordLength, more);
			recordType = saved;
			recordLength += more;
		}
	}

	public int readByte() throws IOException, InvalidFileException
	{
		need(1);
		// Signed: bytes 0x80 to 0xFF come back negative; mask with 0xFF for 0 to 255.
		return buffer[pos++];
	}

	public short readShort() throws IOException, InvalidFileException
	{
		need(2);
		short value = (short) ((buffer[pos] & 0xFF) | (buffer[pos + 1] & 0xFF) << 8);
		pos += 2;
		return value;
	}

	public int readUShort() throws IOException, InvalidFileException
	{
		return readShort() & 0xFFFF;
	}

	public int readInt() throws IOException, InvalidFileException
	{
		need(4);
		int value = (buffer[pos] & 0xFF) | (buffer[pos + 1] & 0xFF) << 8 | (buffer[pos + 2] & 0xFF) << 16 | (buffer[pos + 3] & 0xFF) << 24;
		pos += 4;
		return value;
	}

	public long readUInt() throws IOException, InvalidFileException
	{
		return readInt() & 0xFFFFFFFFL;
	}

	public long readLong() throws IOException, InvalidFileException
	{
		long low = readUInt();
		// Low word first, as the whole stream is little-endian.
		return low | ((long) readInt()) << 32;
	}

	public double readDouble() throws IOException, InvalidFileException
	{
		return Double.longBitsToDouble(readLong());
	}

	public void readFully(byte[] bytes, int offset, int length) throws IOException, InvalidFileException
	{
		need(length);
		System.arraycopy(buffer, pos, bytes, offset, length);
		pos += length;
	}

	public void skip(int count) throws IOException, InvalidFileException
	{
		need(count);
		pos += count;
	}

	/**
	 * A row number: 16 bits in the BIFF formats, 32 in the native one.
	 */
	public int readRow() throws IOException, InvalidFileException
	{
		return isCompact() ? readUShort() : readInt();
	}

	public int readCol() throws IOException, InvalidFileException
	{
		return readUShort();
	}

	/**
	 * A count as RecordWriter.writeCount writes it.
	 */
	public int readCount() throws IOException, InvalidFileException
	{
		return isCompact() ? readUShort() : readInt();
	}

	/**
	 * A length or number as RecordWriter.writeNumber writes it.
	 */
	public int readLength() throws IOException, InvalidFileException
	{
		// Signed in BIFF, unlike readCount: 0xFFFF reads as -1.
		return isCompact() ? readShort() : readInt();
	}

	public int readFlags() throws IOException, InvalidFileException
	{
		return readUShort();
	}

	public int readExtFlags() throws IOException, InvalidFileException
	{
		return isCompact() ? readUShort() : readInt();
	}

	public int readSortFlags() throws IOException, InvalidFileException
	{
		return readUShort();
	}

	/**
	 * An item index; the native format keeps it unsigned with its own codes for the special
	 * items.
	 */
	public int readItemIndex() throws IOException, InvalidFileException
	{
		// Signed in BIFF, so 0xFFFF is -1 there and 65535 in the native format.
		return isNewFormat() ? readUShort() : readShort();
	}

	public int readItemRef() throws IOException, InvalidFileException
	{
		return readShort();
	}

	public final boolean isNewFormat()
	{
		return getVersion() >= NATIVE_VERSION;
	}

	/**
	 * count characters of a BIFF8 string: an options byte (bit 0: 16-bit characters) and the
	 * characters; a CONTINUE record that splits the characters starts with its own options
	 * byte.
	 */
	public String readString(short count) throws IOException, InvalidFileException
	{
		int length = count & 0xFFFF;
		int options = readByte();
		boolean wide = (options & 1) != 0;
		// Run count (bit 3) and extra length (bit 2) come before the characters; their data comes
		// after and is skipped, 4 bytes per run.
		int runs = (options & 8) != 0 ? readUShort() : 0;
		int extra = (options & 4) != 0 ? readInt() : 0;
		StringBuilder text = new StringBuilder(length);
		for (int i = 0; i < length; i++)
		{
			// At a record boundary inside the characters, the CONTINUE's options byte may switch
			// between 8-bit and 16-bit characters.
			if (pos >= recordLength && peekRecordType() == 60)
			{
				// need(1) joins the CONTINUE data, so its options byte is consumed here and not
				// read as a character.
				need(1);
				wide = (buffer[pos++] & 1) != 0;
			}
			text.append(wide ? (char) readUShort() : (char) (readByte() & 0xFF));
		}
		skip(runs * 4 + extra);
		return text.toString();
	}

	/**
	 * A string with its 16-bit character count.
	 */
	public String readString() throws IOException, InvalidFileException
	{
		return readString((short) readUShort());
	}

	/**
	 * A name with its 8-bit character count.
	 */
	public String readName() throws IOException, InvalidFileException
	{
		// readByte is signed, so the count is masked: 0xC8 is 200 characters.
		int count = readByte() & 0xFF;
		return readString((short) count);
	}

	/**
	 * Where the book is read from, for references to files beside it.
	 */
	public String getSource()
	{
		return model.getWorkingPath();
	}

	/**
	 * The value of the low bits of a field as a signed number.
	 */
	public static int signExtend(int value, int bits)
	{
		int shift = 32 - bits;
		// Example: signExtend(0x3F, 6) is -1; signExtend(0x1F, 6) is 31.
		return (value << shift) >> shift;
	}

	public void close() throws IOException
	{
	}
}
