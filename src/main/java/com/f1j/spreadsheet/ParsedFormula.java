package com.f1j.spreadsheet;

/**
 * A formula parsed on a sheet (SheetImpl.parseFormula); a reference formula such as
 * "Sheet1!A1:D20" gives its reference.
 */
public class ParsedFormula
{
	private CellPoint2 formula;

	public ParsedFormula()
	{
	}

	public ParsedFormula(CellPoint2 formula)
	{
		this.formula = formula;
	}

	void setFormula(CellPoint2 formula)
	{
		this.formula = formula;
	}

	/**
	 * Null for a formula made with the no-argument constructor until setFormula gives it a
	 * reference.
	 */
	public CellPoint2 getReference()
	{
		return formula;
	}
}
