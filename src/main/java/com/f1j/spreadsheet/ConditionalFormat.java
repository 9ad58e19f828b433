package com.f1j.spreadsheet;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Obj;

/**
 * One condition of a conditional format: how it tests the cell (type and operator), its one or
 * two formulas, and the format applied when the test holds.
 */
public class ConditionalFormat extends Obj
{
	/**
	 * The sheet is replaced by the target sheet only when the copy options name one.
	 */
	SheetImpl sheet;
	/** 0 none, 1 the cell value is compared, 2 a formula decides. */
	public short type;
	/** The comparison of a cell value test: between, not between, =, <>, >, <, >=, <=. */
	public short operator;
	public CellFormula m_formula1 = new CellFormula();
	public CellFormula m_formula2 = new CellFormula();
	public CellFormat format;

	public ConditionalFormat(SheetImpl sheet)
	{
		this.sheet = sheet;
	}

	public BookImpl getBookImpl()
	{
		return sheet == null ? null : sheet.book;
	}

	public SheetImpl getSheet()
	{
		return sheet;
	}

	public void copy(Copyable other, CopyInfo info)
	{
		ConditionalFormat source = (ConditionalFormat) other;
		if (info instanceof BookCopyOptions && ((BookCopyOptions) info).hasTargetSheet())
			sheet = ((BookCopyOptions) info).getTargetSheet();
		type = source.type;
		operator = source.operator;
		m_formula1.copy(source.m_formula1, info);
		m_formula2.copy(source.m_formula2, info);
		// The format entry is shared with the source, not copied.
		format = source.format;
	}

	public Copyable clone(CopyInfo info)
	{
		ConditionalFormat copy = new ConditionalFormat(sheet);
		copy.copy(this, info);
		return copy;
	}

	/**
	 * Whether the test holds for the cell at row, col of the sheet: type 1 compares the cell's
	 * value by the operator (1 between, 2 not between, 3 =, 4 <>, 5 >, 6 <, 7 >=, 8 <=) with the
	 * formulas, type 2 asks the first formula for a true value. The formulas' relative references
	 * count from baseRow, baseCol (the first cell of the areas) and move with the cell.
	 */
	public boolean holds(SheetImpl sheet, int baseRow, int baseCol, int row, int col)
	{
		try
		{
			com.quavivan.util.Group group = sheet.book.getGroup();
			if (type == 2)
				return value(m_formula1, sheet, baseRow, baseCol, row, col).isTrue(group);
			if (type != 1)
				return false;
			com.quavivan.util.CellValue cell = sheet.getCell(row, col);
			if (cell == null)
				cell = com.quavivan.util.CellValue.BLANK;
			int c1 = cell.compareCells(group, value(m_formula1, sheet, baseRow, baseCol, row, col), false, false);
			switch (operator)
			{
			case 1:
			case 2:
				int c2 = cell.compareCells(group, value(m_formula2, sheet, baseRow, baseCol, row, col), false, false);
				// The two bounds may be given in either order. For bounds 10 and 5, a value of 7
				// lies inside.
				boolean inside = c1 >= 0 && c2 <= 0 || c1 <= 0 && c2 >= 0;
				return operator == 1 ? inside : !inside;
			case 3:
				return c1 == 0;
			case 4:
				return c1 != 0;
			case 5:
				return c1 > 0;
			case 6:
				return c1 < 0;
			case 7:
				return c1 >= 0;
			case 8:
				return c1 <= 0;
			}
		}
		catch (com.quavivan.util.F1Exception e)
		{
		}
		// An operator outside 1 to 8, or a failure while evaluating, makes the test false.
		return false;
	}

	/** The value of a formula (its text parsed when it has none compiled) for the cell at row, col. */
	private static com.quavivan.util.CellValue value(CellFormula f, SheetImpl sheet, int baseRow, int baseCol, int row, int col)
			throws com.quavivan.util.F1Exception
	{
		FormulaEngine engine = sheet.book.getFormulaEngine();
		CellPoint2 formula = f.formula;
		// A leading '=' is dropped before parsing. Empty or missing text with no compiled formula
		// gives blank.
		if (formula == null && f.text != null && f.text.length() > 0)
			formula = engine.parse(f.text.charAt(0) == '=' ? f.text.substring(1) : f.text, sheet.book, sheet, baseRow, baseCol, 0, null,
					sheet.book.getGroup().getBasicLocaleInfo());
		if (formula == null)
			return com.quavivan.util.CellValue.BLANK;
		return (com.quavivan.util.CellValue) engine.evaluate(formula, sheet, row, col, false);
	}
}
