package com.f1j.ss.pivot;

/**
 * A field reference of a calculated field or item formula: the cache field it names, the item
 * of it (for an item reference), and the value put in for the evaluation. A reference to a field
 * the cache does not have is invalid.
 */
public class FormulaReference extends PivotFieldRef {
	private final CacheField field;
	private final CacheValue item;

	public FormulaReference(CacheField field, CacheValue item) {
		this.field = field;
		this.item = item;
	}

	public CacheField getField() {
		return field;
	}

	public CacheValue getItem() {
		return item;
	}

	/** Index of the referenced item among the items of the field, -1 for none. */
	public int getItemIndex() {
		// -1 when there is no field or no item, as for a whole-field reference; otherwise what
		// indexOf finds.
		return field == null || item == null ? -1 : field.indexOf(item);
	}

	public boolean isInvalid() {
		// Only a missing field makes the reference invalid; a missing item does not.
		return field == null;
	}
}
