package com.f1j.swing.ui.ss;

import com.f1j.spreadsheet.CellFormat;
import com.f1j.spreadsheet.GRObject;
import com.f1j.spreadsheet.RangeRef;
import com.f1j.spreadsheet.SelectionFormat;
import com.f1j.swing.engine.ss.JBook;
import com.quavivan.util.F1Exception;

import java.awt.Point;

/**
 * What the designer's sheet commands need to know about the selection of a book, read at once by
 * refresh so that updating many menu items asks the book only once; and the edits on the
 * selection (clear, delete, insert, hide).
 */
public class SelectionState {
    private final JBook book;
    public int sheetCount;
    public int selectedSheetCount;
    /** the active sheet shows cells (not a chart sheet, not editing an object) */
    public boolean sheetActive;
    public boolean sheetInactive;
    public boolean sheetUnprotected;
    public boolean bookUnprotected;
    /** the book may not be changed (read-only view) */
    public boolean restricted;
    public boolean shared;
    public boolean selectionEditable;
    public boolean rowsSelected;
    public boolean colsSelected;
    public boolean shapeSelected;
    public boolean chartActive;
    public boolean controlSelected;
    public boolean hasNote;
    public boolean noteLocked;
    public boolean rightToLeft;
    public boolean split;
    public boolean zoomEnabled;
    public int viewScale;
    public CellFormat cellFormat;
    public SelectionFormat selectionFormat;
    private int protectionFlags;
    private int bookProtectionFlags;

    public SelectionState(final JBook book) {
        this.book = book;
    }

    /**
     * Reads the state of the book's selection.
     */
    public void refresh() {
        // Held for the whole read so all fields come from one state of the book; released in
        // finally.
        this.book.getLock();
        try {
            this.sheetCount = this.book.getNumSheets();
            this.selectedSheetCount = this.book.getSelectedSheetCount();
            this.sheetUnprotected = !this.book.isAnySelectedSheetProtected();
            this.protectionFlags = this.book.getSelectedSheetProtectionFlags();
            this.bookUnprotected = !this.book.isBookProtected();
            // Flags are read only when the book is protected; otherwise 0, so isProtected is false
            // for every flag.
            this.bookProtectionFlags = this.bookUnprotected ? 0 : this.book.getBookProtectionFlags();
            this.restricted = this.book.getMode() != 0;
            // With no read results the book counts as not shared.
            this.shared = this.book.getBook().getReadResults() != null && this.book.getBook().getReadResults().readOnly;
            final int objects = this.book.getSelectedObjectCount();
            this.shapeSelected = objects > 0;
            // Reset before the loop, which only ORs in what each selected object adds.
            this.chartActive = false;
            this.controlSelected = false;
            for (int i = 0; i < objects; i++) {
                final GRObject obj = this.book.getSelectedObject(i);
                this.chartActive |= obj.getType() == GRObject.eChart;
                this.controlSelected |= obj.isControl();
            }
            // Any selected chart makes the sheet count as inactive.
            this.sheetActive = !this.chartActive;
            this.sheetInactive = !this.sheetActive;
            // Both start true only when there is a selection; then every area must span all
            // columns for rows, all rows for columns.
            this.rowsSelected = this.colsSelected = this.book.getSelectionCount() > 0;
            for (int i = 0; i < this.book.getSelectionCount(); i++) {
                final RangeRef r = this.book.getSelection(i);
                // For example, an area from column 0 to the book's max column counts as whole
                // rows.
                this.rowsSelected &= r.getCol1() <= 0 && r.getCol2() >= this.book.getMaxCol();
                this.colsSelected &= r.getRow1() <= 0 && r.getRow2() >= this.book.getMaxRow();
            }
            // Editable on an unprotected sheet, or on a protected one when the controller reports
            // the cell unlocked.
            this.selectionEditable = this.sheetActive && (this.sheetUnprotected || !this.book.getSSController().isCellLocked());
            this.noteLocked = !this.sheetUnprotected;
            this.rightToLeft = this.book.isRightToLeft();
            this.split = this.book.getSplitPos(new Point());
            this.viewScale = this.book.getViewScale();
            this.zoomEnabled = this.sheetActive;
            // No cell format while a chart is active, which hasCellFormat reports.
            this.cellFormat = this.sheetActive ? this.book.getCellFormat() : null;
            this.selectionFormat = this.book.isSelectionFormatUsed() ? this.book.getSelectionFormat() : null;
        }
        catch (F1Exception e) {
            // A failure marks the sheet inactive; fields read before it keep their new values.
            this.sheetActive = false;
            this.sheetInactive = true;
        }
        finally {
            this.book.releaseLock();
        }
    }

    /**
     * The protection of the selected sheets allows the action (always so on unprotected sheets).
     */
    public boolean isAllowed(final int flag) {
        return (this.protectionFlags & flag) != 0;
    }

    /**
     * The book's protection covers the flag (structure, windows).
     */
    public boolean isProtected(final int flag) {
        return (this.bookProtectionFlags & flag) != 0;
    }

    /**
     * Protection cannot be changed while the book's structure is protected.
     */
    public boolean isProtectionLocked() {
        // Integer.MIN_VALUE is the single top bit, 0x80000000, tested as a flag.
        return this.isProtected(Integer.MIN_VALUE);
    }

    public boolean canFormat() {
        return this.selectionEditable && !this.restricted;
    }

    public boolean hasCellFormat() {
        return this.cellFormat != null;
    }

    public boolean hasSelectionFormat() {
        return this.selectionFormat != null;
    }

    public void clear(final short flags) throws F1Exception {
        this.book.editClear(flags);
    }

    public void delete(final short flags) throws F1Exception {
        this.book.editDelete(flags);
    }

    public void insert(final short flags) throws F1Exception {
        this.book.editInsert(flags);
    }

    /**
     * Hides (or shows) the rows, or else the columns, of every selected area.
     */
    public void setHidden(final boolean rows, final boolean hidden) throws F1Exception {
        this.book.getLock();
        try {
            // Each selected area is hidden or shown on its own, all under one lock.
            for (int i = 0; i < this.book.getSelectionCount(); i++) {
                final RangeRef r = this.book.getSelection(i);
                if (rows) {
                    this.book.setRowHidden(r.getRow1(), r.getRow2(), hidden);
                }
                else {
                    this.book.setColHidden(r.getCol1(), r.getCol2(), hidden);
                }
            }
        }
        finally {
            this.book.releaseLock();
        }
    }
}
