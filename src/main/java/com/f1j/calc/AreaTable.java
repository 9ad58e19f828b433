package com.f1j.calc;

/**
 * The engine's table of the areas its formulas use; equal entries are kept once.
 */
class AreaTable extends SharedTable {
}
