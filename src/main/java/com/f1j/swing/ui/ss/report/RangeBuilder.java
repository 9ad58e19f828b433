package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRange;
import com.f1j.data.DataRangeCollection;
import com.f1j.data.query.DataQuery;
import com.f1j.spreadsheet.BookModel;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.RangeRef;
import com.f1j.spreadsheet.RangeReferenceFormatter;
import com.f1j.spreadsheet.SheetImpl;
import com.f1j.ss.report.ReportRange;
import com.f1j.stdgui.ui.ss.report.Resources;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;
import com.quavivan.util.TextBuffer;

/**
 * Collects the name and the cells of a report range in the report dialogs, then creates the range
 * or updates the existing one. It starts from the existing range, or from the book's selection
 * and a new unique name.
 */
class RangeBuilder
{
	private final BookModel book;
	private final ReportRange range;
	private String name;
	private RangeRef area;
	private boolean useSheetName;

	/**
	 * The range is null when a new range is being made; the query is used here only to build the
	 * new name.
	 */
	RangeBuilder(BookModel book, DataQuery query, ReportRange range) throws F1Exception
	{
		this.book = book;
		this.range = range;
		if (range != null)
		{
			name = range.getName();
			CellRange cells = range.getRange();
			area = new RangeRef((SheetImpl)range.getSheet(), cells.getRow1(), cells.getCol1(), cells.getRow2(), cells.getCol2());
		}
		else
		{
			SheetImpl sheet = getActiveSheet();
			// A new range starts from the book's single selected range on the active sheet.
			CellRange cells = book.getSingleSelectedRange();
			area = new RangeRef(sheet, cells.getRow1(), cells.getCol1(), cells.getRow2(), cells.getCol2());
			name = newName(sheet, query);
		}
	}

	private SheetImpl getActiveSheet()
	{
		return (SheetImpl)book.getBook().getSheet(book.getSheet());
	}

	private String newName(SheetImpl sheet, DataQuery query)
	{
		// The prefix of new names is a string from the report resources of the book's group.
		String prefix = Resources.lockAndGetResources(book.getBook().getGroup()).getString(1073741924);
		return DataManagerDlg.getNewRangeName(sheet.getDataRangeCollection(), query, prefix);
	}

	BookModel getBook()
	{
		return book;
	}

	String getName()
	{
		return name;
	}

	RangeRef getArea()
	{
		return area;
	}

	/** The cells as 'Sheet'!$A$1:$B$2, or the one cell when the area is a single cell. */
	String getRangeText()
	{
		TextBuffer text = new TextBuffer();
		text.appendChar('\'');
		text.appendString(area.getSheet1().getName());
		text.appendChar('\'');
		text.appendChar('!');
		// A single cell is written as one cell reference, not as a range whose two corners are the
		// same.
		if (area.getRow1() == area.getRow2() && area.getCol1() == area.getCol2())
			RangeReferenceFormatter.format(area.getRow1(), area.getCol1(), true, true, text);
		else
			RangeReferenceFormatter.formatRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(),
					true, true, true, true, false, text);
		return text.toString();
	}

	void setUseSheetName(boolean useSheetName)
	{
		this.useSheetName = useSheetName;
	}

	boolean isUseSheetName()
	{
		return useSheetName;
	}

	/** Reads the cells from a reference; one without a sheet lies on the active sheet. */
	void setRange(String text) throws F1Exception
	{
		RangeRef ref = book.formulaToRangeRefLocal(text);
		SheetImpl sheet = ref.getSheet1() != null ? ref.getSheet1() : getActiveSheet();
		area = new RangeRef(sheet, ref.getRow1(), ref.getCol1(), ref.getRow2(), ref.getCol2());
	}

	/**
	 * Takes the name; an empty one gives a new unique name for the query. Another range of the
	 * sheet with the name is an error (57).
	 */
	void setName(String name, DataQuery query) throws F1Exception
	{
		if (name == null || name.trim().length() == 0)
			name = newName(area.getSheet1(), query);
		DataRange other = area.getSheet1().getDataRangeCollection().find(name);
		// The range being edited may keep its own name.
		if (other != null && other != range)
			ObjConst.throwError((short) 57);
		this.name = name;
	}

	/** Creates the report range on the area's sheet and binds it to the query, if any. */
	ReportRange createRange(DataQuery query) throws F1Exception
	{
		DataRangeCollection collection = area.getSheet1().getDataRangeCollection();
		// The name and area are used as they are; the only uniqueness check is in setName.
		ReportRange created = (ReportRange)collection.createReportRange(name, area.getRow1(), area.getCol1(),
				area.getRow2(), area.getCol2());
		if (query != null)
			collection.setDataQuery(created, query);
		return created;
	}

	/** Renames the existing range and moves it to the area's top-left cell. */
	ReportRange updateRange() throws F1Exception
	{
		// Only valid for a builder made from an existing range; for a new range, range is null.
		if (!name.equals(range.getName()))
			range.setName(name);
		CellRange cells = range.getRange();
		// Move takes only the top-left cell, so the range keeps its size; a new bottom-right
		// corner is not applied here.
		if (range.getSheet() != area.getSheet1() || cells.getRow1() != area.getRow1() || cells.getCol1() != area.getCol1())
			range.move(area.getSheet1(), area.getRow1(), area.getCol1());
		return range;
	}
}
