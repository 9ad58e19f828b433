package com.f1j.spreadsheet;

import com.quavivan.paint.FormatRunList;
import com.quavivan.util.CellValue;

/**
 * What painting needs of one cell, taken when the paint grid is built: its value, format, rich
 * text runs and merged area, whether it holds a formula and whether its formula text is shown,
 * and whether a merged area covers it or input highlighting marks it.
 */
public class CellPaintInfo extends CellValue
{
	public CellFormatState format;
	public FormatRunList richText;
	public CellRange mergedRange;
	public boolean isFormula;
	/** The view shows formulas: a formula cell paints its formula text. */
	public boolean showFormula;
	/** A merged area covers the cell and it is not the area's first cell. */
	public boolean covered;
	public boolean highlighted;
	/** The formula text shown in formula view (without the "="). */
	public String formulaText;

	public void setFormulaText(String text)
	{
		formulaText = text;
	}

	/** Takes the value, format and text runs of cell; the other marks are reset. */
	public void load(CellRecord cell)
	{
		// The value comes from the record itself.
		copyFrom(cell);
		format = cell.format;
		richText = cell.getFormatRuns();
		isFormula = cell.isFormula();
		// Reset so that a reused info keeps no marks of the cell before; showFormula is left as it
		// was, since the view sets it.
		mergedRange = null;
		covered = false;
		highlighted = false;
		formulaText = null;
	}

	/** True when the cell paints something: a value, or the text of its formula. */
	public boolean hasContent()
	{
		// In formula view a formula cell with an empty value still paints.
		return !isEmpty() || hasFormulaText();
	}

	public boolean hasFormulaText()
	{
		return isFormula && showFormula;
	}
}
