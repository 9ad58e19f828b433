package com.quavivan.util;

/**
 * A cell value that arrays of values hold, such as the cells of chart series.
 */
public class Cell extends CellValue {
	public Cell() {
	}

	public Cell(double value) {
		super((byte) 1, value);
	}

	public Copyable clone(CopyInfo info) {
		Cell result = new Cell();
		// The copy takes all its state from this cell; info is not used.
		result.copyFrom(this);
		return result;
	}
}
