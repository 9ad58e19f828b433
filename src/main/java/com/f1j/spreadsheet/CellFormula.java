package com.f1j.spreadsheet;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.IndexObj;

/**
 * A shared formula slot of the book (validation rules and formats refer to it by index): the
 * parsed formula and the text it was entered as.
 */
public class CellFormula extends IndexObj
{
	public CellPoint2 formula;
	public String text;

	public void copy(Copyable other, CopyInfo info)
	{
		CellFormula source = (CellFormula) other;
		formula = source.formula == null ? null : source.formula.duplicate(info);
		text = source.text;
	}

	public int compare(Copyable other, CopyInfo info)
	{
		if (!(other instanceof CellFormula))
			return 1;
		CellFormula o = (CellFormula) other;
		if (text == null ? o.text != null : !text.equals(o.text))
			return 1;
		return formula == o.formula || (formula != null && o.formula != null && formula.compare(o.formula, info) == 0) ? 0 : 1;
	}
}
