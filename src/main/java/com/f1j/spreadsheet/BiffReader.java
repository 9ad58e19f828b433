package com.f1j.spreadsheet;

import com.f1j.io.InputSource;

/**
 * Reads a book from a record stream that is not inside a compound file: the native format or a
 * bare BIFF8 stream. A stream of the header variant starts with a nine-byte header before its
 * records, which is passed over.
 */
public class BiffReader extends BookReader
{
	private final boolean hasHeader;

	public BiffReader(BookImpl book, InputSource in, boolean hasHeader, short fileType, ReadParams params, String source)
	{
		super(book, in, fileType, params);
		this.hasHeader = hasHeader;
	}

	public short read() throws Exception
	{
		// The header is read only at the very start of the stream; a stream already past it keeps
		// its place.
		if (hasHeader && in.getPosition() == 0)
		{
			byte[] header = new byte[9];
			if (in.read(header, 0, 9) != 9)
				ReadErrors.throwInvalidFile();
			// position counts the bytes taken so far, so the first record starts after the nine
			// header bytes.
			position = 9;
		}
		else if (hasHeader)
			position = in.getPosition();
		return super.read();
	}
}
