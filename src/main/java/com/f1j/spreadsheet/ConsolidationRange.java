package com.f1j.spreadsheet;

/**
 * The ranges of a data consolidation, as the formula engine works them out
 * (FormulaEngine.getConsolidationRange).
 */
public interface ConsolidationRange
{
}
