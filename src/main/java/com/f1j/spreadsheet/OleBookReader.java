package com.f1j.spreadsheet;

import com.f1j.io.DataStream;
import com.f1j.io.InputSource;
import com.f1j.io.ole.OleStorage;
import com.quavivan.util.F1Exception;

/**
 * Reads a book from a compound file: its "Workbook" stream holds the BIFF8 records. A file
 * with only the older "Book" stream is not read.
 */
public class OleBookReader
{
	private final BookImpl book;
	private final InputSource in;
	private final ReadParams params;
	private BookReader reader;

	public OleBookReader(BookImpl book, InputSource in, ReadParams params)
	{
		this.book = book;
		this.in = in;
		this.params = params;
	}

	/**
	 * Reads the book; returns its file type (11).
	 */
	public short read() throws Exception
	{
		OleStorage storage = OleStorage.open(in);
		DataStream stream = storage.openStream("Workbook");
		// No "Workbook" stream: a file that has "Book" gets error 12 with a message, any other
		// file the bare error.
		if (stream == null)
		{
			if (storage.hasStream("Book"))
				throw new F1Exception((short) 12, Resources.getResources(book.getGroup()).getString(1073741829));
			throw new F1Exception((short) 12);
		}
		// Runs only once the stream is found, so a file that cannot be read throws before the book
		// is initialized.
		book.initialize(false);
		reader = new BookReader(book, stream, (short) 11, params);
		return reader.read();
	}

	public void close() throws Exception
	{
		// Does nothing if read never got as far as making the reader.
		if (reader != null)
			reader.close();
	}
}
