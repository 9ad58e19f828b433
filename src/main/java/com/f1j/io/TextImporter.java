package com.f1j.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Splits delimited text into rows and tab-separated fields. A field that starts with a quote
 * runs to the closing quote, may hold tabs and line breaks, and takes a doubled quote as one.
 * The code page selects the decoding: 1200 and 1201 are UTF-16 little and big endian, 65001 is
 * UTF-8, 0 is the platform's; a leading byte-order mark is dropped.
 */
public class TextImporter
{
	private String text;
	private int position;
	private boolean rowOpen;

	public void open(InputSource in, short codePage) throws IOException
	{
		// The whole input is read into memory before decoding, so the fields are split on decoded
		// characters.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk, 0, chunk.length)) > 0)
			bytes.write(chunk, 0, n);
		// codePage arrives as a short, so values above 32767 come in negative. For example,
		// (short) 65001 is -535, and masking with 0xFFFF brings back 65001.
		text = new String(bytes.toByteArray(), charsetFor(codePage & 0xFFFF));
		// Decoding turns a leading byte-order mark into U+FEFF, which is skipped by starting at 1.
		position = (text.length() > 0 && text.charAt(0) == '\uFEFF') ? 1 : 0;
		rowOpen = false;
	}

	static Charset charsetFor(int codePage)
	{
		switch (codePage)
		{
		case 0:
			return Charset.defaultCharset();
		case 1200:
			return Charset.forName("UTF-16LE");
		case 1201:
			return Charset.forName("UTF-16BE");
		case 65001:
			return Charset.forName("UTF-8");
		default:
			try
			{
				// Charset.forName throws unchecked exceptions for a bad or unknown name. In that
				// case the Cp name is tried, and if that also fails the exception leaves open.
				return Charset.forName("windows-"+codePage);
			}
			catch (RuntimeException e)
			{
				return Charset.forName("Cp"+codePage);
			}
		}
	}

	/**
	 * Moves to the next row, skipping what is left of the current one; false at the end of the
	 * text.
	 */
	public boolean nextRow()
	{
		// Returns false before open and after close.
		if (text == null)
			return false;
		if (rowOpen)
		{
			// Drains the fields left in the current row, so that position reaches the start of the
			// next row.
			while (nextField() != null)
				;
		}
		// A line break at the very end of the text does not add an empty row.
		if (position >= text.length())
			return false;
		rowOpen = true;
		return true;
	}

	/**
	 * The next field of the current row, or null when the row has no more fields.
	 */
	public String nextField()
	{
		// After a row's line break, or at the end of the text, every call returns null until
		// nextRow.
		if (!rowOpen)
			return null;
		int length = text.length();
		StringBuilder field = new StringBuilder();
		// A missing closing quote takes the rest of the text into the field. For example, "a""b"
		// gives a"b.
		if (position < length && text.charAt(position) == '"')
		{
			position++;
			while (position < length)
			{
				char c = text.charAt(position++);
				if (c == '"')
				{
					if (position < length && text.charAt(position) == '"')
					{
						field.append('"');
						position++;
					}
					else
						break;
				}
				else
					field.append(c);
			}
		}
		// Characters after the closing quote, up to the tab or line break, are added to the field.
		// For example, "a"b gives ab.
		while (position < length)
		{
			char c = text.charAt(position);
			if (c == '\t')
			{
				position++;
				return field.toString();
			}
			// CR LF, a lone CR and a lone LF each end the row once. An empty line is a row with
			// one empty field.
			if (c == '\r' || c == '\n')
			{
				position++;
				if (c == '\r' && position < length && text.charAt(position) == '\n')
					position++;
				rowOpen = false;
				return field.toString();
			}
			field.append(c);
			position++;
		}
		// The last field of the text also closes the row.
		rowOpen = false;
		return field.toString();
	}

	public void close()
	{
		text = null;
	}
}
