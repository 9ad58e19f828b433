package com.f1j.calc;

/**
 * The engine's table of the literal tokens its formulas use; equal entries are kept once.
 */
class LiteralTable extends SharedTable {
}
