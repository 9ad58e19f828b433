package com.f1j.calc;

/**
 * The engine's table of the values its formulas use; equal entries are kept once.
 */
class ValueTable extends SharedTable {
}
