/*
 * Holds one Identifier chosen from a fixed array. setValue accepts an Identifier, an index Number,
 * another holder, or null, which maps to Identifier.EMPTY.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.jdbc.Identifier;

class IdentifierHolder extends ValueHolder {
	/** The identifiers an index picks from. */
	IdentifierHolder(Identifier[] identifiers) {
		this.identifiers = identifiers;
	}

	public void setValue(Object value) {
		if (value == null)
			this.value = Identifier.EMPTY;
		else if (value instanceof Identifier)
			this.value = (Identifier)value;
		else if (value instanceof Number) {
			int i = ((Number)value).intValue();
			// An index outside 0 to length-1, such as 3 for a three-element array, stores null
			// rather than throwing. Value types not listed above leave the value unchanged.
			this.value = i >= 0 && i < identifiers.length ? identifiers[i]
					: null;
		} else if (value instanceof IdentifierHolder) {
			IdentifierHolder holder = (IdentifierHolder)value;
			this.value = holder.getValue();
		}
	}

	public Identifier getValue() {
		return value;
	}

	public void selectIdentifier(int index) {
		this.value = identifiers[index];
	}

	@Override
	public String toString() {
		return value.toString();
	}

	private Identifier[] identifiers;
	private Identifier value;
}
