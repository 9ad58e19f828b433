package com.f1j.calc;

/**
 * The engine's table of the formulas its formulas use; equal entries are kept once.
 */
class FormulaTable extends SharedTable {
}
