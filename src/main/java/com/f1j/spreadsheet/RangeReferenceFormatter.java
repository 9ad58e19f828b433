package com.f1j.spreadsheet;

import com.quavivan.util.TextBuffer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Writes cell and range references as text (A1 or R1C1 style, with $ for absolute parts and an
 * optional sheet prefix), checks that coordinates lie on a sheet, and resolves the locations of
 * files a book refers to.
 */
public class RangeReferenceFormatter
{
	private RangeReferenceFormatter()
	{
	}

	/** Appends the column letters of col: A..Z, AA..ZZ, AAA... */
	public static void appendColumn(int col, TextBuffer buffer)
	{
		buffer.appendString(SheetImpl.columnName(col));
	}

	/** Appends the name a sheet gets when it is made (SheetImpl.initialize): "Sheet" and its number from 1. */
	public static void appendSheetName(int sheetIndex, TextBuffer buffer)
	{
		buffer.appendString("Sheet");
		// sheetIndex counts from 0: index 0 gives "Sheet1".
		buffer.append(sheetIndex + 1);
	}

	/** Appends the A1 reference of a cell; the flags put a $ before the row or the column. */
	public static void format(int row, int col, boolean rowAbsolute, boolean colAbsolute, TextBuffer buffer)
	{
		if (colAbsolute)
			buffer.appendChar('$');
		appendColumn(col, buffer);
		if (rowAbsolute)
			buffer.appendChar('$');
		// Rows and columns count from 0: row 0, col 2, both absolute, gives "$C$1".
		buffer.appendString(Integer.toString(row + 1));
	}

	/** Appends a cell in R1C1 style; relative parts are shown as offsets 0 (R[0]C[0] is R C). */
	static void formatR1C1(int row, int col, boolean rowAbsolute, boolean colAbsolute, TextBuffer buffer)
	{
		// Example: row 4 absolute and col 1 relative gives "R5C".
		buffer.appendChar('R');
		if (rowAbsolute)
			buffer.appendString(Integer.toString(row + 1));
		buffer.appendChar('C');
		if (colAbsolute)
			buffer.appendString(Integer.toString(col + 1));
	}

	/**
	 * Appends the reference of the block row1,col1 to row2,col2; a single cell is written as one
	 * cell, a block as first:last. The four flags make each part absolute; r1c1 selects R1C1
	 * style.
	 */
	public static void formatRange(int row1, int col1, int row2, int col2, boolean row1Absolute, boolean col1Absolute,
			boolean row2Absolute, boolean col2Absolute, boolean r1c1, TextBuffer buffer)
	{
		if (r1c1)
			formatR1C1(row1, col1, row1Absolute, col1Absolute, buffer);
		else
			format(row1, col1, row1Absolute, col1Absolute, buffer);
		// A block whose corners are the same cell is written as that cell alone, with no ':'.
		if (row1 != row2 || col1 != col2)
		{
			buffer.appendChar(':');
			if (r1c1)
				formatR1C1(row2, col2, row2Absolute, col2Absolute, buffer);
			else
				format(row2, col2, row2Absolute, col2Absolute, buffer);
		}
	}

	/** As formatRange, after the sheet's name and '!' (the name quoted when it needs it). */
	public static void formatRange(Sheet sheet, int row1, int col1, int row2, int col2, boolean row1Absolute,
			boolean col1Absolute, boolean row2Absolute, boolean col2Absolute, boolean r1c1, TextBuffer buffer)
	{
		appendSheetPrefix(sheet.getName(), buffer);
		formatRange(row1, col1, row2, col2, row1Absolute, col1Absolute, row2Absolute, col2Absolute, r1c1, buffer);
	}

	/** Appends name and '!'; a name with other than letters, digits, '_' and '.' is quoted. */
	static void appendSheetPrefix(String name, TextBuffer buffer)
	{
		// An empty name, or one starting with a digit, is always quoted: "1st" gives '1st'!.
		boolean quote = name.length() == 0 || Character.isDigit(name.charAt(0));
		for (int i = 0; i < name.length() && !quote; i++)
		{
			char c = name.charAt(i);
			quote = !Character.isLetterOrDigit(c) && c != '_' && c != '.';
		}
		if (quote)
		{
			buffer.appendChar('\'');
			for (int i = 0; i < name.length(); i++)
			{
				char c = name.charAt(i);
				buffer.appendChar(c);
				// A quote in the name is doubled: it's gives 'it''s'!.
				if (c == '\'')
					buffer.appendChar('\'');
			}
			buffer.appendChar('\'');
		}
		else
			buffer.appendString(name);
		buffer.appendChar('!');
	}

	/** A cell off the sheet is an invalid argument. */
	public static void checkCell(int row, int col) throws InvalidArgumentException
	{
		// The limits are inclusive: MAX_ROW and MAX_COL are themselves valid.
		if (row < 0 || row > CellRange.MAX_ROW || col < 0 || col > CellRange.MAX_COL)
			throw new InvalidArgumentException(InvalidArgumentException.eIllegalRange);
	}

	/** A block that is off the sheet or whose corners are out of order is an invalid argument. */
	public static void checkArea(int row1, int col1, int row2, int col2) throws InvalidArgumentException
	{
		checkCell(row1, col1);
		checkCell(row2, col2);
		// Both corners are checked on their own first, so a block with a corner off the sheet
		// fails even if it is in order.
		if (row1 > row2 || col1 > col2)
			throw new InvalidArgumentException(InvalidArgumentException.eIllegalRange);
	}

	/**
	 * The URL of a file a book refers to: path itself when it is a URL, else a file, taken
	 * relative to the book's working folder when it is not absolute.
	 */
	public static URL resolveUrl(BookImpl book, String path) throws MalformedURLException
	{
		try
		{
			// A path that parses as a URL is used as it is; only then is it taken as a file.
			return new URL(path);
		}
		catch (MalformedURLException e)
		{
			File file = new File(path);
			String base = book == null ? null : book.getWorkingPath();
			// A relative path with no working path is resolved by toURI against the process's
			// current folder.
			if (!file.isAbsolute() && base != null && base.length() > 0)
				file = new File(base, path);
			return file.toURI().toURL();
		}
	}

	public static InputStream openStream(URL url) throws IOException
	{
		// A null location fails as an IOException, like a stream that cannot be opened.
		if (url == null)
			throw new IOException("no location");
		return url.openStream();
	}
}
