package com.f1j.spreadsheet;

/**
 * The part of the formula engine the model knows by type only: FormulaEngine extends it with the
 * parse, evaluate, recalculation and fixup calls the model makes.
 */
public interface FormulaEngineBase
{
}
