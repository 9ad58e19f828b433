package com.f1j.calc;

import com.f1j.spreadsheet.VirtualReference;

/**
 * Receives the virtual references (a grouping with a virtual name, see SharedGroupKey) that
 * formulas use while the engine resolves data extensions
 * (FormulaEngine.beginResolveDataExtensions).
 */
public interface DataExtensionContext {
   void accept(VirtualReference reference);
}
