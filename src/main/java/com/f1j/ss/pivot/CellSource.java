package com.f1j.ss.pivot;

/**
 * The field a pivot cell's items come from; its mark flags stand for the cell's.
 */
public interface CellSource {
	/**
	 * Whether the field carries mark flags, which then stand for the cell's.
	 */
	boolean hasFlags();
}
