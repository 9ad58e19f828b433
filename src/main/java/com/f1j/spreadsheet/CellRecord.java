package com.f1j.spreadsheet;

import com.quavivan.paint.FormatRunList;
import com.quavivan.util.CellValue;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.paint.TextFont;
import com.quavivan.util.FormatSections;
import com.quavivan.util.Group;
import com.quavivan.util.TextBuffer;

/**
 * One cell of a sheet: its value (empty, number, text, logical or error, as a CellValue), the
 * sheet that holds it, its format and, for rich text, the runs of fonts over the text. Formula
 * cells are a subclass kept by the formula engine.
 */
public class CellRecord extends CellValue
{
	public SheetImpl sheet;
	public CellFormatState format;
	FormatRunList formatRuns;

	public CellRecord()
	{
	}

	public CellRecord(SheetImpl sheet, CellFormatState format)
	{
		this.sheet = sheet;
		this.format = format;
	}

	public CellFormatState getFormat()
	{
		return format;
	}

	public FormatRunList getFormatRuns()
	{
		return formatRuns;
	}

	public void setFormatRuns(FormatRunList runs)
	{
		formatRuns = runs;
	}

	/** The number format the value is shown with: that of the cell's format. */
	public FormatSections getNumberFormat()
	{
		return format == null ? null : format.numberFormat;
	}

	/** The error code of an error value. */
	public short getErrorCode()
	{
		// An error value keeps its code in number. Any other value gives 0.
		return isError() ? (short) number : 0;
	}

	/** The kind of cell: the value type, and 5 for a formula cell. */
	public int getKind()
	{
		// 5 is the kind reported for formula cells, whatever value type they hold.
		return isFormula() ? 5 : type;
	}

	/** Plain cells hold no formula; the formula cell of the engine overrides these. */
	public boolean isFormula()
	{
		return false;
	}

	public CellPoint2 getFormula()
	{
		return null;
	}

	/** True for a formula that is a single reference. */
	public boolean isReference()
	{
		CellPoint2 formula = getFormula();
		return formula != null && formula.isRange();
	}

	/** Takes the value, format and text runs of source (a cell of the same kind). */
	public void copyFrom(CellRecord source, CopyInfo info)
	{
		copyFrom((CellValue) source);
		// In a copy between books the format is mapped to its equal in the target book; otherwise
		// the same entry is reused.
		format = info instanceof BookCopyOptions ? ((BookCopyOptions) info).inTarget(source.format) : source.format;
		// The format is now held by more than one cell, so it is marked shared.
		if (format != null)
			format.markShared();
		formatRuns = source.formatRuns;
		// Within one book the run list object itself is shared. Across books it is copied and each
		// run's font is mapped into the target book.
		if (formatRuns != null && info instanceof BookCopyOptions && ((BookCopyOptions) info).isCrossBook())
		{
			formatRuns = new FormatRunList();
			formatRuns.copyFrom(source.formatRuns);
			for (int i = 0; i < formatRuns.size(); i++)
				formatRuns.setFontAt(i, ((BookCopyOptions) info).inTarget(formatRuns.getItem(i)));
		}
		// A target sheet wins. Otherwise the cell keeps its own sheet and takes the source's only
		// when it has none.
		if (info instanceof BookCopyOptions && ((BookCopyOptions) info).hasTargetSheet())
			sheet = ((BookCopyOptions) info).getTargetSheet();
		else if (sheet == null)
			sheet = source.sheet;
	}

	public void copy(Copyable other, CopyInfo info)
	{
		copyFrom((CellRecord) other, info);
	}

	public Copyable clone(CopyInfo info)
	{
		CellRecord copy = new CellRecord();
		copy.copyFrom(this, info);
		return copy;
	}

	/** Plain cells keep no position (the sheet's storage does); a formula cell overrides this. */
	public void setPosition(int row, int col)
	{
	}

	/** Appends the value as text (numbers in their general form). */
	public void appendText(TextBuffer text, Group group)
	{
		formatTo(text, group);
	}

	/** The cell's text takes the font: its format gets the font, its text runs go. */
	public void setBaseFormat(TextFont font)
	{
		// Needs sheet to be set. The cell's format is copied, given the font, and then interned in
		// the book so equal formats share one entry.
		FormatEntry base = sheet.copyCellFormat(this);
		base.font = font;
		base.fontSet = true;
		format = sheet.book.internCellFormat(base);
		// The runs are dropped so that the whole text shows in the new font.
		formatRuns = null;
	}
}
