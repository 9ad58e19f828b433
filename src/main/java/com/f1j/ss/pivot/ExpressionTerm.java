package com.f1j.ss.pivot;

/**
 * A term of an item expression: a field and, for an item term (type 1), the item value it
 * names.
 */
public class ExpressionTerm {
	private final CalcExpression expression;
	private final AreaField field;
	private final boolean itemTerm;
	/**
	 * Set after construction; type 1 marks an item term, the one that names a value in item.
	 */
	private int type;
	/**
	 * Null until setItem is called.
	 */
	private CacheValue item;

	public ExpressionTerm(CalcExpression expression, AreaField field, boolean itemTerm) {
		this.expression = expression;
		this.field = field;
		this.itemTerm = itemTerm;
	}

	public CalcExpression getExpression() {
		return expression;
	}

	public AreaField getField() {
		return field;
	}

	public boolean isItemTerm() {
		return itemTerm;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setItem(CacheValue item) {
		this.item = item;
	}

	public CacheValue getItem() {
		return item;
	}
}
