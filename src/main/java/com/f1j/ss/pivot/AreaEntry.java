package com.f1j.ss.pivot;

/**
 * An entry of a field area: a field, or the data pseudo-field standing for the data fields.
 */
public interface AreaEntry {
	/**
	 * True for the data pseudo-field, false for a field.
	 */
	boolean isDataEntry();
}
