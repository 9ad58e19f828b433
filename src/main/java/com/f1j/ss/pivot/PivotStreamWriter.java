package com.f1j.ss.pivot;

import com.f1j.spreadsheet.AreaRef;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.ModelOutput;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.TextBuffer;

/**
 * Writes the pivot tables of a book as PivotStreamReader reads them back: with the book's records,
 * a cache per table (its view header, view source and the reference to its list); with each
 * sheet's records, its tables (the view, the fields with their items and settings, the row and column
 * fields, the page fields, the data fields and the view's extra settings). The layout is not
 * written: the table is laid out again from its list or query when it is read. Calculated fields
 * and items are not kept.
 */
public class PivotStreamWriter
{
	/** Whether a table is written: one over a list of the book, or over a query in a native file (which keeps the queries). */
	private static boolean isWritten(ModelOutput out, PivotRange2 table)
	{
		return (!table.isDeleted() && (table.getSourceSheet() != null && table.getSourceSheet().getBook() == table.getBook() || table.getQuery() != null && !out.isCompact()));
	}

	/** The caches of the tables, in the order of the sheets and of their tables. */
	public static void writeCaches(ModelOutput out, BookImpl book) throws Exception
	{
		for (int s = 0; s < book.getSheetCount(); s++)
			for (int i = 0; i < book.getSheet(s).getPivotRangeCount(); i++)
			{
				PivotRange2 table = book.getSheet(s).getPivotRangeAt(i);
				if (!isWritten(out, table))
					continue;
				out.writeRecordId(213);
				out.writeShort((short) 1);
				out.writeRecordId(227);
				out.writeShort((short) 1);
				if (table.getQuery() != null)
				{
					out.writeRecordId(63448); // the query: the name of its source, then its own
					out.writeString(table.getQuery().getDataSource().getName());
					out.writeString(table.getQuery().getName());
					continue;
				}
				out.writeRecordId(81);
				AreaRef area = table.getSourceRange();
				out.writeShort((short) area.getRow1());
				out.writeShort((short) area.getRow2());
				writeByteOrShort(out, area.getCol1());
				writeByteOrShort(out, area.getCol2());
				String sheetName = "\u0002" + table.getSourceSheet().getName();
				out.writeShort((short) out.prepareString(sheetName, sheetName.length()));
				out.writeText();
			}
	}

	private static void writeByteOrShort(ModelOutput out, int value) throws Exception
	{
		if (out.getVersion() < 1792)
			out.writeByte((byte) value);
		else
			out.writeShort((short) value);
	}

	/** The tables of a sheet; each names its cache by the count of tables written before it. */
	public static void writeTables(ModelOutput out, SheetImpl sheet) throws Exception
	{
		BookImpl book = (BookImpl) sheet.getBook();
		int cacheIndex = 0;
		for (int s = 0; book.getSheet(s) != sheet; s++)
			for (int i = 0; i < book.getSheet(s).getPivotRangeCount(); i++)
				cacheIndex += isWritten(out, book.getSheet(s).getPivotRangeAt(i)) ? 1 : 0;
		for (int i = 0; i < sheet.getPivotRangeCount(); i++)
			if (isWritten(out, sheet.getPivotRangeAt(i)))
				writeTable(out, sheet.getPivotRangeAt(i), cacheIndex++);
	}

	/** The fields written: those of the list, not the calculated ones. */
	private static int fieldCount(PivotRange2 table)
	{
		int count = 0;
		while (count < table.getFieldCount() && !table.getField(count).isCalculated2())
			count++;
		return (count);
	}

	private static void writeTable(ModelOutput out, PivotRange2 table, int cacheIndex) throws Exception
	{
		int fields = fieldCount(table);
		FieldArea pages = table.getPageFieldArea();
		int dataCount = 0;
		for (int i = 0; i < table.getDataItems().size(); i++)
			dataCount += table.getDataItems().getEntry(i).getSource().getIndex() < fields ? 1 : 0;
		CellRange range = table.getRange();
		out.writeRecordId(176); // the view
		out.writeCount(range.getRow1());
		out.writeCount(range.getRow2());
		out.writeShort((short) range.getCol1());
		out.writeShort((short) range.getCol2());
		out.writeCount(table.getRowPage());
		out.writeCount(table.getStartRow());
		out.writeShort((short) table.getStartCol());
		out.writeShort((short) cacheIndex);
		out.writeShort((short) 0);
		out.writeShort(table.getDataAxis());
		out.writeShort(table.getDataHeader());
		out.writeShort((short) 0);
		out.writeShort((short) table.getRowArea().getCount());
		out.writeShort((short) table.getColumnArea().getCount());
		out.writeShort((short) pages.getCount());
		out.writeShort((short) dataCount);
		out.writeCount(0);
		out.writeShort((short) 0);
		out.writeShort((short) ((table.isOptimized() ? 1 : 0) | (table.isSaveData() ? 2 : 0) | (table.isStoreData() ? 8 : 0) | (table.isPopulated() ? 0x10 : 0)
				| (table.isDataOnRows() ? 0x20 : 0) | (table.isAutoFormat() ? 0x40 : 0) | (table.isRetry() ? 0x80 : 0) | (table.isFontFallback() ? 0x100 : 0)
				| (table.isFirstColumnHeight() ? 0x200 : 0)));
		out.writeShort((short) 0);
		TextBuffer name = table.getTableName();
		out.writeShort((short) (name == null ? 0 : name.length()));
		out.writeShort((short) table.getDataCaption().length());
		writeText(out, name);
		writeText(out, table.getDataCaption());

		for (int i = 0; i < fields; i++)
			writeField(out, table, table.getField(i));
		writeAxis(out, table.getRowArea());
		writeAxis(out, table.getColumnArea());
		if (pages.getCount() > 0)
		{
			out.writeRecordId(182); // the page fields and their page items
			for (int i = 0; i < pages.getCount(); i++)
			{
				PivotCell page = (PivotCell) pages.getField(i);
				out.writeShort((short) page.getIndex());
				out.writeShort(page.getPageItem());
				out.writeShort((short) 0);
			}
		}
		for (int i = 0; i < table.getDataItems().size(); i++)
		{
			SummaryField data = table.getDataItems().getEntry(i);
			if (data.getSource().getIndex() >= fields)
				continue;
			out.writeRecordId(197); // a data field
			out.writeShort((short) data.getSource().getIndex());
			out.writeShort(data.getPivotRef());
			out.writeShort((short) data.getFunction());
			out.writeShort((short) (data.getBaseField() == null ? 0 : data.getBaseField().getIndex()));
			// the base item: the previous item, for the functions whose base item is read as a code
			boolean code = data.getFunction() >= 1 && data.getFunction() <= 3;
			out.writeShort((short) (!code ? 0 : out.getVersion() >= 1793 ? 0x7FFB : -1));
			out.writeShort((short) data.getDisplayMode());
			TextBuffer caption = data.getLabel();
			out.writeShort((short) caption.length());
			writeText(out, caption);
		}

		out.writeRecordId(241); // the view's extra settings
		TextBuffer[] texts = { table.getErrorText(), table.getNullText(), table.getTagText(), table.getPageStyle(), table.getTableStyle(), table.getVacatedStyle() };
		out.writeShort((short) 0);
		for (int i = 0; i < 3; i++)
			out.writeShort((short) (texts[i] == null ? -1 : texts[i].length()));
		out.writeShort((short) 0);
		out.writeShort((short) table.getFieldRow());
		out.writeShort((short) table.getFieldColumn());
		out.writeShort((short) ((table.isStyleEnabled() ? 1 : 0) | (table.getStyleIndex() & 0xFF) << 1 | (table.isApplyNumberFormats() ? 0x200 : 0) | (table.isApplyFonts() ? 0x400 : 0)));
		out.writeShort((short) ((table.isRowBanding() ? 1 : 0) | (table.isFirstRowFormat() ? 2 : 0) | (table.isLastRowTotal() ? 4 : 0) | (table.isLastRowFormat() ? 8 : 0)
				| (table.isColumnBanding() ? 0x10 : 0) | (table.isFirstColumnFormat() ? 0x20 : 0) | (table.isLastColumnTotal() ? 0x40 : 0) | (table.isLastColumnFormat() ? 0x80 : 0)));
		for (int i = 3; i < 6; i++)
			out.writeShort((short) (texts[i] == null ? -1 : texts[i].length()));
		for (int i = 0; i < 6; i++)
			writeText(out, texts[i]);
	}

	/** A field and its settings. */
	private static void writeField(ModelOutput out, PivotRange2 table, PivotCell field) throws Exception
	{
		FieldArea area = field.getArea();
		int axis = area == null ? 0 : area.getType() == 1 ? 1 : area.getType() == 2 ? 2 : area.getType() == 3 ? 4 : 0;
		int subtotals = field.getSubtotalType() == FieldSettings.ESubtotalType.eNone ? 0 : field.getSubtotalType() == FieldSettings.ESubtotalType.eAutomatic ? 1 : 0;
		for (int f = 0; f < 11 && field.getSubtotalType() == FieldSettings.ESubtotalType.eCustom; f++)
			subtotals |= field.hasSubtotal(f) ? 1 << (f + 1) : 0;
		out.writeRecordId(177);
		out.writeShort((short) (axis | (field.getDataField() != null ? 8 : 0)));
		out.writeShort((short) field.getCachePosition());
		out.writeShort((short) subtotals);
		out.writeShort((short) 0);
		out.writeShort((short) field.getLabel().length());
		writeText(out, field.getLabel());
		for (int i = 0; i < field.getItemCount(); i++)
		{
			PivotItemImpl item = field.getItem(i); // an item in its place, hidden (1) or collapsed (2)
			if (item.isCalculated())
				continue; // calculated items are not kept, as calculated fields
			out.writeRecordId(178);
			out.writeShort((short) 0);
			out.writeShort((short) ((item.isHidden() ? 1 : 0) | (item.isCollapsed() ? 2 : 0)));
			out.writeShort((short) item.getCacheIndex());
			out.writeShort((short) (item.isLabel() ? item.getText().length() : -1));
			writeText(out, item.isLabel() ? item.getText() : null);
		}

		out.writeRecordId(256);
		out.writeShort((short) ((field.isShowAll() ? 1 : 0) | (field.isRowAllowed() ? 2 : 0) | (field.isColumnAllowed() ? 4 : 0) | (field.isDragToPage() ? 8 : 0) | (field.isDefaultAllowed() ? 0x10 : 0)
				| (field.isServerBased() ? 0x200 : 0) | (field.isAutoSort() ? 0x400 : 0) | (field.isAscendingSort() ? 0x800 : 0) | (field.isAutoShow() ? 0x1000 : 0)
				| (field.isAscendingShow() ? 0x2000 : 0)));
		int layout = (field.isCompact() ? 0x20 : 0) | (field.isOutlineForm() ? 0x40 : 0) | (field.hasTopSubtotals() ? 0x80 : 0);
		if (out.isCompact())
			out.writeShort((short) layout);
		else
			out.writeInt(layout);
		out.writeShort((short) field.getSortFlags());
		// the data fields auto-sort and auto-show go by, -1 for none
		out.writeShort((short) table.getDataItems().indexOf(field.getPrevious()));
		out.writeShort((short) table.getDataItems().indexOf(field.getCurrent()));
		out.writeShort((short) field.getShowCount());
		String caption = field.getText().toString().equals(field.getLabel().toString()) ? null : field.getText().toString();
		out.writeShort((short) (caption == null ? -1 : caption.length()));
		out.writeShort((short) 0);
		writeText(out, caption == null ? null : new TextBuffer(caption));
	}

	/** The fields of a row or column area, by their index; the data pseudo-field is 65534. */
	private static void writeAxis(ModelOutput out, FieldArea area) throws Exception
	{
		if (area.getCount() == 0)
			return;
		out.writeRecordId(180);
		for (int i = 0; i < area.getCount(); i++)
			out.writeShort((short) (area.getField(i) instanceof PivotCell ? ((PivotCell) area.getField(i)).getIndex() : 65534));
	}

	/** The characters of a text whose length the record gave before (nothing for none). */
	private static void writeText(ModelOutput out, TextBuffer text) throws Exception
	{
		if (text == null || text.length() == 0)
			return;
		out.prepareString(text.toString(), text.length());
		out.writeText();
	}
}
