/*
 * Collects cells of one sheet into a selection and lets a visitor walk its areas.
 */
package com.f1j.ss.report;

import com.f1j.spreadsheet.CellSelection;
import com.f1j.spreadsheet.SelectionMode;
import com.f1j.spreadsheet.SheetImpl;

public class ReportSelectionHolder {
    static int defaultScale = 1;
    private final SheetImpl sheet;
    private final CellSelection selection = new CellSelection();

    public ReportSelectionHolder(SheetImpl sheet) {
        this.sheet = sheet;
    }

    public void selectCell(int row, int col) {
        // The first cell starts a new selection on the sheet; later cells are appended to it.
        if (this.selection.getAreaCount() == 0) {
            this.selection.set(this.sheet, row, col, row, col);
        } else {
            this.selection.add(row, col, SelectionMode.APPEND);
        }

    }

    public CellSelection getSelection() {
        return this.selection;
    }

    public boolean accept(CellVisitor visitor) {
        AreaIterator iterator = new AreaIterator(this.selection);
        // Returns whatever the area iterator's walk reports.
        return iterator.forEach(visitor);
    }
}
