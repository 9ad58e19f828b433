package com.f1j.ss.pivot;

import com.f1j.spreadsheet.CellPoint2;
import com.quavivan.util.ObjList;

/**
 * The formula of a calculated field or item: its parsed expression and the field references it
 * names (each a FormulaReference whose value the aggregator fills before evaluating).
 */
public class FieldFormula {
	private final CellPoint2 expression;
	private final ObjList<FormulaReference> references;

	public FieldFormula(CellPoint2 expression, ObjList<FormulaReference> references) {
		this.expression = expression;
		this.references = references;
	}

	public CellPoint2 getExpression() {
		return expression;
	}

	public ObjList<FormulaReference> getReferences() {
		return references;
	}

	public int getReferenceCount() {
		// A null list counts as no references; getReference needs a non-null list.
		return references == null ? 0 : references.getSize();
	}

	public FormulaReference getReference(int index) {
		return references.elementAt(index);
	}

	/** The formula of a calculated item of a field. */
	public static class ItemFormula extends FieldFormula {
		/**
		 * The field whose items the calculated item's formula may name.
		 */
		private final AreaField field;

		public ItemFormula(CellPoint2 expression, ObjList<FormulaReference> references, AreaField field) {
			super(expression, references);
			this.field = field;
		}

		/** The field the calculated item belongs to. */
		public AreaField getField() {
			return field;
		}
	}
}
