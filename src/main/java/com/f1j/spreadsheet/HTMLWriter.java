package com.f1j.spreadsheet;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes a book as an HTML page, one table a sheet. With flags set (the full page) each table
 * is headed by its sheet's name, shows the cells' formatted text with numbers to the right and
 * keeps the column widths; with no flags (data only) the tables hold the cells' plain values.
 */
public class HTMLWriter
{
	private int flags;

	public void setFlags(int flags)
	{
		this.flags = flags;
	}

	/**
	 * Writes the page and closes the writer.
	 */
	public void write(Book book, Writer out) throws Exception
	{
		// Any nonzero flag chooses the full page; the bits are not told apart.
		boolean full = flags != 0;
		try
		{
			out.write("<!DOCTYPE html>\n<html>\n<head>\n<meta charset=\"UTF-8\">\n<title>");
			out.write(escape(book.getName()));
			out.write("</title>\n</head>\n<body>\n");
			int count = book.getSheetCount();
			for (int i = 0; i < count; i++)
			{
				Sheet sheet = book.getSheet(i);
				if (full)
				{
					out.write("<h2>");
					out.write(escape(sheet.getName()));
					out.write("</h2>\n");
				}
				writeSheet(sheet, out, full);
			}
			out.write("</body>\n</html>\n");
		}
		finally
		{
			// The writer is closed even when writing fails, so callers must not use it afterwards.
			out.close();
		}
	}

	private void writeSheet(Sheet sheet, Writer out, boolean full) throws Exception
	{
		int lastRow = sheet.getLastRow();
		int lastCol = sheet.getLastCol();
		out.write(full ? "<table border=\"1\" cellspacing=\"0\">\n" : "<table>\n");
		if (full)
		{
			for (int col = 0; col <= lastCol; col++)
			{
				out.write("<col style=\"width:");
				// Example: a width of 2560 gives 2560 * 7 / 256 = 70 px; a width under 37 divides
				// to 0 and is raised to 1.
				out.write(Integer.toString(Math.max(1, sheet.getColWidth(col) * 7 / 256)));
				out.write("px\">");
			}
			out.write("\n");
		}
		for (int row = 0; row <= lastRow; row++)
		{
			out.write("<tr>");
			for (int col = 0; col <= lastCol; col++)
			{
				// A formula's type is negative, so abs gives the value type: 1 is a number.
				int type = Math.abs(sheet.getType(row, col));
				// Sheets other than SheetImpl get no merged cells and no format styles, only
				// right-aligned numbers.
				if (full && sheet instanceof SheetImpl)
				{
					// a merged area is one cell spanning its rows and columns
					SheetImpl impl = (SheetImpl) sheet;
					CellRange merged = impl.getMergedRange(row, col);
					// A cell covered by a merge but not its top-left one writes nothing, because
					// the top-left cell's colspan and rowspan already span it.
					if (merged != null && (merged.getRow1() != row || merged.getCol1() != col))
						continue;
					out.write("<td");
					if (merged != null)
						out.write(" colspan=\"" + (merged.getCol2() - merged.getCol1() + 1) + "\" rowspan=\"" + (merged.getRow2() - merged.getRow1() + 1) + "\"");
					out.write(" style=\"" + cellStyle(impl.getRangeForCell(impl.getCell(row, col), row, col, 1), type) + "\">");
				}
				else if (full && type == 1)
					out.write("<td style=\"text-align:right\">");
				else
					out.write("<td>");
				// An empty cell still writes an empty td, so the columns stay aligned.
				if (type != 0)
					out.write(escape(full ? sheet.getFormattedText(row, col) : sheet.getText(row, col)));
				out.write("</td>");
			}
			out.write("</tr>\n");
		}
		out.write("</table>\n");
	}

	/** The alignment and font of the cell's format; numbers of general alignment go right. */
	private static String cellStyle(CellFormatState format, int type)
	{
		int align = format == null ? 0 : format.getEffectiveAlignment();
		StringBuilder style = new StringBuilder("text-align:");
		// Alignment codes: 1 left, 2 and 6 centre, 3 right, 5 justify; 0 goes right for numbers
		// and left otherwise; any other code goes left.
		style.append(align == 1 ? "left" : align == 2 || align == 6 ? "center" : align == 3 || align == 0 && type == 1 ? "right" : align == 5 ? "justify" : "left");
		if (format != null && format.font != null)
		{
			if (format.font.bold)
				style.append(";font-weight:bold");
			if (format.font.italic)
				style.append(";font-style:italic");
			// When both are set, only the underline is written.
			if (format.font.underline || format.font.strikeout)
				style.append(format.font.underline ? ";text-decoration:underline" : ";text-decoration:line-through");
		}
		return style.toString();
	}

	/**
	 * Null gives an empty string; only <, >, & and the double quote are replaced.
	 */
	static String escape(String text) throws IOException
	{
		if (text == null)
			return "";
		StringBuilder result = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			switch (c)
			{
			case '<':
				result.append("&lt;");
				break;
			case '>':
				result.append("&gt;");
				break;
			case '&':
				result.append("&amp;");
				break;
			case '"':
				result.append("&quot;");
				break;
			default:
				result.append(c);
			}
		}
		return result.toString();
	}
}
