/*
 * Represents a defined name of a book: its text, the sheet it is scoped to, a compiled definition,
 * and flags that the file writer and formula engine read. Static helpers check name text against
 * the naming rules and repair it, refusing words and cell-reference look-alikes. matches and
 * resolve look names up by text and scope, and a sheet-level name hides a book-level name with the
 * same text. copy takes every field from another entry and moves the scope sheet into the target
 * book when the copy crosses books.
 */
package com.f1j.spreadsheet;

import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Group;
import com.quavivan.util.IndexObj;
import com.quavivan.util.TextBuffer;

/**
 * A defined name of a book: its text, the sheet it is scoped to (null for the whole book), its
 * definition, and the flags of built-in names, commands and report parameters.
 */
public class CellData extends IndexObj
{
	/** Built-in names by their number in the file format. */
	static final String[] BUILTIN_NAMES = {
		"Consolidate_Area", "Auto_Open", "Auto_Close", "Extract", "Database", "Criteria",
		"Print_Area", "Print_Titles", "Recorder", "Data_Form", "Auto_Activate", "Auto_Deactivate",
		"Sheet_Title", "_FilterDatabase"
	};

	public BookImpl book;
	/**
	 * Scope of the name; null means book level, which getSheetIndex reports as -1.
	 */
	public SheetImpl sheet;
	public CellPoint2 expr;
	String name;
	public boolean builtIn;
	public boolean command;
	public boolean hidden;
	public boolean parameter;
	public boolean prompted;
	public boolean referenced;
	/**
	 * Only its low four bits go into a native NAME record.
	 */
	public short paramType;
	/** Evaluation level given by the formula engine; 0xFFFF until it is known. */
	public int level = 0xFFFF;

	public CellData()
	{
	}

	public CellData(BookImpl book)
	{
		this.book = book;
	}

	public static String getBuiltinName(int type)
	{
		// Out-of-range types give null: 6 gives "Print_Area", while 14 and -1 give null.
		return type >= 0 && type < BUILTIN_NAMES.length ? BUILTIN_NAMES[type] : null;
	}

	/**
	 * A name starts with a letter, '_' or '\\', goes on with letters, digits, '_' and '.', and is
	 * neither TRUE, FALSE nor a cell reference such as A1 or R1C1.
	 */
	public static boolean isValidName(Group group, String text)
	{
		// Null text, empty text and text longer than 255 characters fail before any character is
		// examined.
		if (text == null || text.length() == 0 || text.length() > 255)
			return false;
		char c = text.charAt(0);
		if (!Character.isLetter(c) && c != '_' && c != '\\')
			return false;
		for (int i = 1; i < text.length(); i++)
		{
			c = text.charAt(i);
			// After the first character, '\\' is also allowed, along with letters, digits, '_' and
			// '.'.
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '\\')
				return false;
		}
		String upper = text.toUpperCase();
		if (upper.equals("TRUE") || upper.equals("FALSE"))
			return false;
		// Refuses A1-style references of one to three letters with optional '$' signs, such as
		// AB12 or $A$1. Also refuses R1C1 forms such as RC, R2C3 and R5, plus a lone R or C.
		return !upper.matches("\\$?[A-Z]{1,3}\\$?[0-9]+") && !upper.matches("R[0-9]*C[0-9]*")
				&& !upper.equals("R") && !upper.equals("C");
	}

	/**
	 * The text made into a valid name: characters a name cannot hold become '_', and a text that
	 * does not start as a name may (a digit, a cell reference, TRUE or FALSE) gets a leading '_'.
	 */
	public static String toValidName(Group group, String text)
	{
		StringBuffer name = new StringBuffer(text == null ? "" : text);
		// Every character a name cannot hold becomes '_', so "my name!" becomes "my_name_".
		for (int i = 0; i < name.length(); i++)
		{
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '.' && c != '\\')
				name.setCharAt(i, '_');
		}
		String result = name.toString();
		// Text that still fails, such as "1st", "A1" or "TRUE", gets a leading '_' and becomes
		// "_1st", "_A1" or "_TRUE".
		if (!isValidName(group, result))
			result = "_" + result;
		// Text over 255 characters also fails the check, gets the prefix, and is then cut to 255
		// characters.
		return result.length() > 255 ? result.substring(0, 255) : result;
	}

	public BookImpl getBook()
	{
		return book;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Sets the text of the name. With checkBuiltin, a text that spells a built-in name marks the
	 * name built-in and takes the built-in spelling.
	 */
	public void setName(String name, boolean checkBuiltin)
	{
		// Stored as given first. A case-insensitive match replaces it with the built-in spelling,
		// so "print_area" becomes "Print_Area". A text that matches nothing never clears builtIn.
		this.name = name;
		if (checkBuiltin)
		{
			for (int i = 0; i < BUILTIN_NAMES.length; i++)
				if (BUILTIN_NAMES[i].equalsIgnoreCase(name))
				{
					this.name = BUILTIN_NAMES[i];
					builtIn = true;
					break;
				}
		}
	}

	public CellPoint2 getDefinition()
	{
		return expr;
	}

	public void setExpr(CellPoint2 expr)
	{
		this.expr = expr;
	}

	/** Drops the definition; the entry itself stays so that indexes held elsewhere keep working. */
	public void release()
	{
		expr = null;
	}

	public int getLevel()
	{
		return level;
	}

	public short getParamType()
	{
		return paramType;
	}

	/** The number of the sheet the name is scoped to, or -1 for a book-level name. */
	public int getSheetIndex()
	{
		return sheet == null ? -1 : sheet.getSheetNumber();
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public boolean isEnabled()
	{
		return !hidden;
	}

	public boolean isParameter()
	{
		return parameter;
	}

	public boolean isPrompted()
	{
		return prompted;
	}

	public boolean isSystem()
	{
		return builtIn;
	}

	/** True when the name stands for a block of cells. */
	public boolean isReference()
	{
		return expr != null && expr.isRange();
	}

	/** True when this is the name text scoped to sheet (null for book level); case is ignored. */
	public boolean matches(String text, SheetImpl sheet)
	{
		// The scope must be the same object: a sheet-level name never answers a book-level query,
		// nor the other way round.
		if (this.sheet != sheet || name == null)
			return false;
		Group group = book == null ? null : book.getGroup();
		// The book's group compares the texts when there is one; without a book or group,
		// String.equalsIgnoreCase is used.
		return group != null ? group.equalsIgnoreCase(name, text) : name.equalsIgnoreCase(text);
	}

	public boolean matchesBuiltin(String text, SheetImpl sheet)
	{
		return builtIn && matches(text, sheet);
	}

	/**
	 * A book-level name seen from a sheet that holds a name of the same text resolves to the
	 * sheet's name.
	 */
	public CellData resolve(SheetImpl sheet)
	{
		// Only a book-level name seen from a sheet can be hidden. Sheet-level names, a null sheet
		// or a missing book return this unchanged.
		if (this.sheet != null || sheet == null || book == null)
			return this;
		CellData local = book.getDefinedNameFor(name, sheet);
		return local != null ? local : this;
	}

	/** The definition as text, relative to row and col, in the locale given. */
	public String getText(BookImpl book, int row, int col, BasicLocaleInfo locale)
	{
		// With no definition the result is an empty string; a null result from unparse also gives
		// an empty string.
		if (expr == null)
			return "";
		// The formula engine comes from the book argument, not from the field.
		TextBuffer text = book.getFormulaEngine().unparse(expr, book, sheet, row, col, locale);
		return text == null ? "" : text.toString();
	}

	public void copy(Copyable other, CopyInfo info)
	{
		CellData source = (CellData) other;
		// Only a BookCopyOptions supplies a target book. With any other CopyInfo, the book stays
		// as it is, or takes the source's book if it was unset.
		BookCopyOptions options = info instanceof BookCopyOptions ? (BookCopyOptions) info : null;
		if (options != null && options.hasTargetBook())
			book = options.getTargetBook();
		else if (book == null)
			book = source.book;
		// In a cross-book copy the scope sheet is looked up by number in the target book;
		// otherwise the same SheetImpl object is kept.
		sheet = source.sheet == null ? null
				: (options != null && options.isCrossBook() ? book.getSheet(source.sheet.getSheetNumber()) : source.sheet);
		name = source.name;
		// A null definition stays null; otherwise the copy holds whatever duplicate returns for
		// info.
		expr = source.expr == null ? null : source.expr.duplicate(info);
		builtIn = source.builtIn;
		command = source.command;
		hidden = source.hidden;
		parameter = source.parameter;
		prompted = source.prompted;
		referenced = source.referenced;
		paramType = source.paramType;
		level = source.level;
	}
}
