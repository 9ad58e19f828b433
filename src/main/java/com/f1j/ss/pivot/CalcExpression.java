package com.f1j.ss.pivot;

import java.util.ArrayList;

/**
 * An expression naming calculated items of a cache: its terms (field and item) and the item
 * formula it resolves to.
 */
public class CalcExpression {
	private final PivotCache cache;
	private final boolean fieldExpression;
	private final boolean itemExpression;
	/**
	 * Terms keep the order they were added in; getTerm(i) returns the i-th added.
	 */
	private final ArrayList terms = new ArrayList();
	private FieldFormula formula;

	/**
	 * Private, so instances come only from create.
	 */
	private CalcExpression(PivotCache cache, boolean fieldExpression, boolean itemExpression) {
		this.cache = cache;
		this.fieldExpression = fieldExpression;
		this.itemExpression = itemExpression;
	}

	public static CalcExpression create(PivotCache cache, boolean fieldExpression, boolean itemExpression) {
		return new CalcExpression(cache, fieldExpression, itemExpression);
	}

	public PivotCache getCache() {
		return cache;
	}

	public void add(ExpressionTerm term) {
		terms.add(term);
	}

	public int getTermCount() {
		return terms.size();
	}

	public ExpressionTerm getTerm(int index) {
		return (ExpressionTerm) terms.get(index);
	}

	/** The item formula the expression resolved to (set by the resolver). */
	public FieldFormula getFormula() {
		return formula;
	}

	/**
	 * Only code in this package can set it; getFormula returns null until then.
	 */
	void setFormula(FieldFormula formula) {
		this.formula = formula;
	}
}
