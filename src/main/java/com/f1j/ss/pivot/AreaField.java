package com.f1j.ss.pivot;

/**
 * A field as an entry of a row or column area: its cache field, its subtotals, and the data
 * field that summarises it.
 */
public interface AreaField extends AreaEntry {
	FieldArea getArea();

	CacheField getCacheField();

	DataField getDataField();

	FieldSettings.ESubtotalType getSubtotalType();

	/**
	 * Whether the field shows a subtotal computed with the given function.
	 */
	boolean hasSubtotal(int function);

	boolean showsSubtotals();

	boolean hasCalculatedItems();
}
