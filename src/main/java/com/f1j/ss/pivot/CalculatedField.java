package com.f1j.ss.pivot;

/**
 * A field of a pivot cache computed by a formula over other fields (its records hold no values
 * of their own).
 */
public class CalculatedField extends CacheField {
	private CalculatedFieldFormula formula;

	public CalculatedField(int newIndex, String name, CalculatedFieldFormula formula) {
		// Passes true so isCalculated() reports the field as calculated.
		super(newIndex, true);
		setName(name);
		this.formula = formula;
		// Points the formula back at this field, so getOwner on it finds the field.
		formula.setOwner(this);
	}

	public FieldFormula getFormula() {
		return formula;
	}

	/** A new formula for the field (its text was changed). */
	public void setFormula(CalculatedFieldFormula formula) {
		this.formula = formula;
		// The replaced formula still names this field as its owner.
		formula.setOwner(this);
	}
}
