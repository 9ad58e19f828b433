package com.f1j.spreadsheet;

/**
 * A parsed formula as a file reader hands it to the sheet: what the formula engine's reader
 * returns for a formula record. The engine's parsed formula implements it.
 */
public interface FormulaHandle
{
}
