package com.f1j.ss.pivot;

import com.f1j.spreadsheet.CellPoint2;
import com.quavivan.util.ObjList;

/**
 * The formula of a calculated field, which knows the field it computes.
 */
public class CalculatedFieldFormula extends FieldFormula {
	private CalculatedField owner;

	public CalculatedFieldFormula(CellPoint2 expression, ObjList<FormulaReference> references) {
		super(expression, references);
	}

	/**
	 * Set from CalculatedField's constructor and setFormula; null before either runs.
	 */
	void setOwner(CalculatedField owner) {
		this.owner = owner;
	}

	public CalculatedField getOwner() {
		return owner;
	}
}
