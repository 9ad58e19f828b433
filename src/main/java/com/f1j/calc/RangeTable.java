package com.f1j.calc;

/**
 * The engine's table of the range references its formulas use; equal entries are kept once.
 */
class RangeTable extends SharedTable {
}
