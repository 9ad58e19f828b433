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
		format = source.format;
	}

	public Copyable clone(CopyInfo info)
	{
		ConditionalFormat copy = new ConditionalFormat(sheet);
		copy.copy(this, info);
		return copy;
	}
}
