/*
 * Links a sheet to two IndexTree lookups, one keyed by row number and one by column number, whose
 * nodes are created the first time they are asked for. The public no-argument constructor leaves
 * the sheet and both trees null, so the trees have to be set through setRowIndex and
 * setColumnIndex before any entry is requested.
 */
package com.f1j.data;

import com.f1j.spreadsheet.Sheet;
import com.quavivan.util.Obj;

class SheetIndex extends Obj {
    private Sheet sheet;
    private IndexTree rowIndex;
    private IndexTree columnIndex;

    SheetIndex() {}

    private SheetIndex(final Sheet sheet) {
        this.sheet = sheet;
        this.rowIndex = new IndexTree();
        this.columnIndex = new IndexTree();
    }

    private final void setSheet(final Sheet sheet) {
        this.sheet = sheet;
    }

    public Sheet getSheet() {
        return this.sheet;
    }

    /**
     * Asking for a row entry adds a node when the row has none, so reads can grow the tree.
     */
    private final IndexNode getRowEntry(final int row) {
        return IndexTree.findOrAddNode(this.rowIndex, row);
    }

    private final IndexNode getColumnEntry(final int col) {
        return IndexTree.findOrAddNode(this.columnIndex, col);
    }

    static IndexNode getRowEntry(final SheetIndex x0, final int x1) {
        return x0.getRowEntry(x1);
    }

    static IndexNode getColumnEntry(final SheetIndex x0, final int x1) {
        return x0.getColumnEntry(x1);
    }

    static void setSheet(final SheetIndex x0, final Sheet x1) {
        x0.setSheet(x1);
    }

    static Sheet getSheet(final SheetIndex x0) {
        return x0.sheet;
    }

    static IndexTree getRowIndex(final SheetIndex x0) {
        return x0.rowIndex;
    }

    /**
     * Returns the tree just assigned, the same as a Java assignment expression.
     */
    static IndexTree setRowIndex(final SheetIndex x0, final IndexTree x1) {
        return x0.rowIndex = x1;
    }

    static IndexTree getColumnIndex(final SheetIndex x0) {
        return x0.columnIndex;
    }

    static IndexTree setColumnIndex(final SheetIndex x0, final IndexTree x1) {
        return x0.columnIndex = x1;
    }
}
