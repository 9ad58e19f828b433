package com.f1j.calc;

/**
 * The engine's table of the name references its formulas use; equal entries are kept once.
 */
class NameTable extends SharedTable {
}
