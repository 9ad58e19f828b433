package com.f1j.calc;

/**
 * The engine's table of the cell references its formulas use; equal entries are kept once.
 */
class CellTable extends SharedTable {
}
