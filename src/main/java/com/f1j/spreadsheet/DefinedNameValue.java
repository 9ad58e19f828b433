package com.f1j.spreadsheet;

import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.InvalidFileException;
import com.quavivan.util.Obj;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The value of a defined name of a report: the cell areas it names on the report's sheet. It is
 * stored as a count of areas followed by row1, col1, row2, col2 of each.
 */
public class DefinedNameValue extends Obj
{
	/**
	 * Every element is a CellRange, kept in the order the areas were added; read and write keep
	 * that order.
	 */
	private final List areas = new ArrayList();

	public DefinedNameValue()
	{
	}

	public void addArea(CellRange area)
	{
		// Stores a new CellRange built from area, not area itself.
		areas.add(new CellRange(area));
	}

	public int getAreaCount()
	{
		return areas.size();
	}

	public CellRange getArea(int i)
	{
		return (CellRange) areas.get(i);
	}

	public boolean contains(int row, int col)
	{
		for (int i = 0; i < areas.size(); i++)
			if (getArea(i).contains(row, col))
				return true;
		return false;
	}

	/**
	 * The areas as formula text, joined by the locale's list separator: absolute ($A$1) when
	 * absolute is set, each prefixed by the sheet's name when withSheet is set.
	 */
	public StringBuffer formatFormula(BasicLocaleInfo locale, boolean absolute, boolean withSheet, SheetImpl sheet, StringBuffer out)
	{
		if (out == null)
			out = new StringBuffer();
		// Falls back to ',' when there is no locale or the locale sets no list separator.
		char sep = locale != null && locale.m_ctListSeparator != null ? locale.m_ctListSeparator.ch : ',';
		String prefix = "";
		if (withSheet && sheet != null)
		{
			String name = sheet.getName();
			// A plain name starts with a letter and holds only letters, digits and '_'. Any other
			// name is quoted with each quote doubled, so "Q1 Sales" gives 'Q1 Sales'! and "Bob's"
			// gives 'Bob''s'!. An empty name gives ''!.
			boolean plain = name.length() > 0 && Character.isLetter(name.charAt(0));
			for (int i = 0; plain && i < name.length(); i++)
				plain = Character.isLetterOrDigit(name.charAt(i)) || name.charAt(i) == '_';
			prefix = (plain ? name : "'" + name.replace("'", "''") + "'") + "!";
		}
		String d = absolute ? "$" : "";
		for (int i = 0; i < areas.size(); i++)
		{
			CellRange r = getArea(i);
			if (i > 0)
				out.append(sep);
			// Rows are stored from 0 and written from 1, so row 0, col 0 with absolute set gives
			// $A$1.
			out.append(prefix).append(d).append(SheetImpl.columnName(r.getCol1())).append(d).append(r.getRow1() + 1);
			// A one-cell area is written as A1, not A1:A1.
			if (r.getRow2() != r.getRow1() || r.getCol2() != r.getCol1())
				out.append(':').append(d).append(SheetImpl.columnName(r.getCol2())).append(d).append(r.getRow2() + 1);
		}
		return out;
	}

	public Copyable clone(CopyInfo info)
	{
		DefinedNameValue value = new DefinedNameValue();
		value.copy(this, info);
		return value;
	}

	public void copy(Copyable source, CopyInfo info)
	{
		DefinedNameValue other = (DefinedNameValue) source;
		// Clears first, so copying into a value that is already in use keeps none of its old
		// areas.
		areas.clear();
		for (int i = 0; i < other.areas.size(); i++)
			addArea(other.getArea(i));
	}

	public void write(ModelOutput out) throws Exception
	{
		// Writes the count, then row1, col1, row2, col2 of each area. read expects exactly this
		// order.
		out.writeInt(areas.size());
		for (int i = 0; i < areas.size(); i++)
		{
			CellRange r = getArea(i);
			out.writeInt(r.getRow1());
			out.writeInt(r.getCol1());
			out.writeInt(r.getRow2());
			out.writeInt(r.getCol2());
		}
	}

	public static DefinedNameValue read(BiffSheetReader in) throws IOException, InvalidFileException
	{
		DefinedNameValue value = new DefinedNameValue();
		// A count of zero or less gives a value with no areas.
		for (int n = in.readInt(); n > 0; n--)
		{
			int row1 = in.readInt();
			int col1 = in.readInt();
			int row2 = in.readInt();
			int col2 = in.readInt();
			value.areas.add(new CellRange(row1, col1, row2, col2));
		}
		return value;
	}
}
