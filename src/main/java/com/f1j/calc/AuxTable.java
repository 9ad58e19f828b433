package com.f1j.calc;

/**
 * The engine's table of the other tokens its formulas use; equal entries are kept once.
 */
class AuxTable extends SharedTable {
}
