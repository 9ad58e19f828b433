package com.f1j.spreadsheet;

import com.quavivan.util.ParseCursor;

/**
 * Reads a reference given as text, such as Sheet2!A1:B3, A1 or a defined name, against a default
 * sheet. After resolve, defaultSheet and targetSheet are the first and last sheet of the reference:
 * the sheet the text names (the default sheet when it names none), and either cellRange (with
 * singleRef, the parsed block) or cellData (a defined name of that sheet or the book) is set.
 */
public class RefResolver
{
	public SheetImpl defaultSheet;
	public SheetImpl targetSheet;
	public BookImpl book;
	public CellData cellData;
	public final CellRange cellRange = new CellRange();
	public final CellRangeParser singleRef = new CellRangeParser();

	public boolean resolve(ParseCursor cursor, SheetImpl sheet, boolean normalize)
	{
		defaultSheet = sheet;
		targetSheet = sheet;
		book = sheet != null ? sheet.book : null;
		cellData = null;
		cursor.skipWhitespace();
		// The mark and rewind let the text be read ahead without moving the cursor, so parsing
		// starts at the reference's first character.
		cursor.mark();
		String text = cursor.rest();
		cursor.rewindToMark();
		int bang = sheetBang(text);
		// A '!' at index 0 gives no sheet name and is not taken as a prefix.
		if (bang > 0)
		{
			String name = text.substring(0, bang).trim();
			// A quoted name loses its outer quotes, and doubled quotes become one: 'It''s'!A1
			// names the sheet It's.
			if (name.length() > 1 && name.charAt(0) == '\'' && name.charAt(name.length() - 1) == '\'')
				name = name.substring(1, name.length() - 1).replace("''", "'");
			targetSheet = book != null ? book.findSheet(name) : null;
			if (targetSheet == null)
				return false;
			defaultSheet = targetSheet;
			cursor.advance(bang + 1);
			text = text.substring(bang + 1);
		}
		// The mark sits just past any sheet prefix, so a failed range parse rewinds only to there.
		cursor.mark();
		if (singleRef.parseRange(cursor, normalize))
		{
			cellRange.set(singleRef);
			return true;
		}
		cursor.rewindToMark();
		int end = 0;
		// A defined name is read as a run of letters, digits, '_', '.' and '\\'.
		while (end < text.length() && (Character.isLetterOrDigit(text.charAt(end)) || text.charAt(end) == '_' || text.charAt(end) == '.' || text.charAt(end) == '\\'))
			end++;
		if (end == 0 || book == null)
			return false;
		cellData = book.getDefinedNameFor(text.substring(0, end), targetSheet);
		// without a sheet prefix, a name of the sheet or else of the book
		if (cellData == null && bang <= 0)
			cellData = book.getDefinedNameFor(text.substring(0, end), null);
		if (cellData == null)
			return false;
		// The cursor moves past the name only when it resolves; every false return leaves the name
		// unread.
		cursor.advance(end);
		return true;
	}

	/** Index of the '!' that ends a leading sheet name, past any quoted part, or -1. */
	private static int sheetBang(String text)
	{
		// A quoted part is skipped first, so a '!' inside it is not the separator. "'A!B'!C1"
		// gives 5, and "''" inside the quotes is passed over as one quote. An unclosed quote
		// leaves i at the end of the text, so the result is -1.
		int i = 0;
		if (text.startsWith("'"))
			for (i = 1; i < text.length(); i++)
				if (text.charAt(i) == '\'' && (++i >= text.length() || text.charAt(i) != '\''))
					break;
		return text.indexOf('!', i);
	}
}
