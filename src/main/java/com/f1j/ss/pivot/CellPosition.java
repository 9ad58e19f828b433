package com.f1j.ss.pivot;

/**
 * A cell of a pivot table as a filter checks it.
 */
public interface CellPosition {
}
