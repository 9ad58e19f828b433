/*
 * Tests single cell entries; each implementor decides which cells match.
 */
package com.f1j.ss.report;

import com.f1j.spreadsheet.CellEntry;

public interface ReportFilter {
    boolean matches(CellEntry cell);
}
