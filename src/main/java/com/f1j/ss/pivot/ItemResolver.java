package com.f1j.ss.pivot;

import com.f1j.spreadsheet.CellPoint2;
import com.f1j.spreadsheet.InvalidArgumentException;
import com.quavivan.util.ObjList;
import com.quavivan.util.Obj;
import com.quavivan.util.TextBuffer;

/**
 * Binds an item expression (a field and one of its items) to the formula of that calculated
 * item of a pivot range: the item's formula text is parsed by the book's formula engine.
 */
public class ItemResolver extends Obj {
	private final PivotRange2 range;

	public ItemResolver(PivotRange2 range) {
		this.range = range;
	}

	/**
	 * Sets the expression's formula from the calculated item its first term names; an item with
	 * no formula, or one the engine cannot parse, leaves the expression without a formula.
	 */
	public CalcExpression resolve(CalcExpression expression) {
		// An empty expression names no item and is returned as it is.
		if(expression.getTermCount() == 0) {
			return expression;
		}

		ExpressionTerm term = expression.getTerm(0);
		// Only a term naming an item of a pivot field can lead to a calculated item.
		if(!(term.getField() instanceof PivotCell) || term.getItem() == null) {
			return expression;
		}

		PivotCell field = (PivotCell) term.getField();
		// A field without a cache field gives -1 and is handled like an item the cache does not
		// hold.
		int index = field.getCacheField() == null ? -1 : field.getCacheField().indexOf(term.getItem());
		if(index < 0) {
			return expression;
		}

		PivotItemImpl item = field.itemOf(index);
		String text = item.getFormula2(null);
		if(text == null) {
			return expression;
		}

		try {
			FormulaContext context = range.acquireFormulaContext(false, true, false, false);
			// The finally block releases the context even when parsing throws.
			try {
				CellPoint2 parsed = range.getBook().getFormulaEngine().parse(new TextBuffer(text), range.getBook(), context, null, range.getGroup().getBasicLocaleInfo());
				expression.setFormula(new FieldFormula.ItemFormula(parsed, new ObjList<FormulaReference>(), term.getField()));
			} finally {
				range.releaseFormulaContext(context);
			}
		} catch(InvalidArgumentException e) {
			// A formula the engine rejects gets no new formula on the expression; the range is
			// marked for recalculation instead.
			range.setNeedsRecalc(true);
		}

		return expression;
	}
}
