package com.f1j.ss.report;

import com.f1j.spreadsheet.SheetCell;

/**
 * Decides whether a cell passes.
 */
public interface ReportFilter {
    boolean matches(SheetCell cell);
}
