package com.f1j.calc;

/**
 * The engine's table of the array constants its formulas use; equal entries are kept once.
 */
class ArrayTable extends SharedTable {
}
