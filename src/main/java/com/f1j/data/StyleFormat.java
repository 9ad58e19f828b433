package com.f1j.data;

import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellFormat;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;

/**
 * A named cell style of an XML data range document: the cell format its rows or cells take.
 */
public class StyleFormat extends CellFormat
{
	private String name;

	public StyleFormat(BookImpl book)
	{
		super(book);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * True when the style sets a number format of its own (not General).
	 */
	public boolean hasFormat()
	{
		return getNumberFormatIndex() != 0;
	}

	public void copy(Copyable other, CopyInfo info)
	{
		super.copy(other, info);
		// Only another StyleFormat passes on its name; copying from a plain CellFormat keeps this
		// style's own name.
		if (other instanceof StyleFormat)
			name = ((StyleFormat) other).name;
	}
}
