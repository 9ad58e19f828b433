/*
 * Tracks the cell selection of one sheet view: one or more areas, the index of the active area,
 * the active cell (anchor), the moving corner, and an optional layer of selected drawing objects.
 * Most range setters first write the corner points topLeft and bottomRight. applyFormats then
 * folds those points into the active area, grows it over partly covered merged areas and snaps the
 * anchor onto a merged block. Change notices go out as a window event through fireOrDefer;
 * multi-step edits are wrapped in beginUpdate and endUpdate so they fire at most once. Sheet
 * permission checks decide whether setters act and whether areas are reported at all, since
 * getRangeCount returns zero while the selection is hidden. advanceSelection walks the active cell
 * through the areas, skipping hidden lines, locked cells on a protected sheet and the inner cells
 * of merged blocks.
 */
package com.f1j.spreadsheet;

import com.quavivan.drawing.DrawObject;
import com.quavivan.drawing.DrawingHost;
import com.quavivan.drawing.DrawingSelection;
import com.quavivan.drawing.SelectionOwner;
import com.f1j.ss.pivot.PivotActions;
import com.f1j.ss.pivot.PivotRange3;
import com.quavivan.util.AccessDeniedException;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.CellValue;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Element2;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;
import com.quavivan.util.ObjConst;
import com.quavivan.util.TextBuffer;

import java.io.Serializable;

/**
 * Acts as the SelectionOwner handed to its DrawingSelection in createDrawingLayer.
 */
public class RangeSelection2 extends MultiSelection implements SelectionOwner, Serializable {

    /**
     * Nesting depth of beginUpdate calls; while it is above zero, fireOrDefer only sets
     * pendingUpdate instead of firing.
     */
    private int updateDepth;
    /**
     * Set when a change was noticed during an update; endUpdate(true) fires it once the outermost
     * update closes.
     */
    private boolean pendingUpdate;
    /**
     * When true, applyFormats neither grows the active area over merged areas nor snaps the anchor
     * onto a merged block.
     */
    boolean skipObjects;
    /**
     * Scratch range reused by applyFormats for the active area, so each call avoids an allocation;
     * its content matters only inside that call.
     */
    CellRange tempRange;
    /**
     * Scratch copy of the growing range, which applyFormats tests for intersection with each
     * merged area.
     */
    CellRange otherRange;
    /**
     * Row and column values stored by setFlags and read back by getFlagForSheet and
     * getFlagForSheetAlt. Both are -1 after clear or setRangeAt, which makes isValidFor false.
     * They are separate from the anchor point.
     */
    int anchorRow;
    int anchorCol;
    /**
     * Index of the active area; getActiveRange reads it and advanceSelection cycles it through the
     * areas.
     */
    int activeIndex;
    /**
     * Selection whose point 0 setAnchor keeps equal to the anchor.
     */
    private MultiSelection delegate;
    /**
     * The active cell. CellPoint.set takes the column first, while setAnchor takes the row first.
     */
    final CellPoint anchor;
    /**
     * Corners of the active area as callers set them, before applyFormats orders them and widens
     * the stored area over merged blocks.
     */
    final CellPoint topLeft;
    final CellPoint bottomRight;
    /**
     * The moving end of the selection; advanceSelection starts its walk from here.
     */
    final CellPoint cornerPoint;
    /**
     * Created on demand by getDrawingLayer when the sheet has drawings, or by createDrawingLayer;
     * null otherwise.
     */
    private DrawingSelection drawingLayer;
    /**
     * Second selection returned by initDefaults and reset together with the base state in
     * resetInternal.
     */
    private MultiSelection auxiliary;
    /**
     * View options this selection belongs to: the sheet, the window, the row and column bounds
     * used to clip whole-row and whole-column areas, and the selectWholeRows and wrapWholeSheet
     * switches.
     */
    final transient SheetOptions owner;
    /**
     * Pivot actions set through setPivotRange; copyFrom duplicates them rather than sharing them.
     */
    private PivotActions pivotArea;
    /** set while the selection is dragged to a new place (RangeMoveTool) */
    boolean moving;

    public MultiSelection initDefaults() {
        return this.auxiliary;
    }
    
    /**
     * Commits the pending cell entry before any state is dropped, then resets the auxiliary
     * selection and the base state.
     */
    void resetInternal() {
        this.commitPendingEntry();
        this.auxiliary.reset();
        super.resetInternal();
        return;
    }
    
    /**
     * Needs flag values stored by setFlags, since clear and setRangeAt reset them to -1, and a
     * zero status from computeStatus.
     */
    public boolean isValidFor(Sheet sheet) {
        return anchorRow >= 0 && anchorCol >= 0
                && this.computeStatus(sheet) == 0;
    }
    
    /**
     * Returns 0 only when hasContent holds, isSingleCell does not, there is no second area, and
     * area 0 is one row by one column with a cell whose value is text. Every other case gives 35,
     * which the flag accessors raise through ObjConst.throwError.
     */
    int computeStatus(Sheet sheet) {
        if (!this.hasContent() || this.isSingleCell())
            return 35;
        final int total = this.getRangeCount();
        if (total > 1)
            return 35;
        final AreaRef region = this.getArea(0);
        if (region.getRowCount() == 1 && region.getColCount() == 1) {
            final CellValue cd = sheet.getCell(region.getRow1(), region.getCol1());
            if (cd != null && cd.isText())
                return 0;
            return 35;
        }
        return 35;
    }
    
    /**
     * Collapses the selection to one cell that is also the anchor and the corner. It goes through
     * setRangesInternal, so no permission check applies.
     */
    public void setSingleCell(final int row, final int col) {
        this.setRangesInternal(row, col, row, col, row, col, row, col);
        return;
    }
    
    /**
     * The anchor and the corner both go to the start cell; no permission check applies, unlike
     * setSimpleRange.
     */
    public void setRange(final int startRow, final int startCol, final int endRow, final int endCol) {
        this.setRangesInternal(startRow, startCol, endRow, endCol, startRow, startCol, startRow, startCol);
        return;
    }
    
    public void setArea(final AreaRef region) {
        this.setRange(region.getRow1(), region.getCol1(), region.getRow2(),
                region.getCol2());
        return;
    }
    
    /**
     * Writes the points without permission checks or update batching. activeIndex gets the area
     * count taken before super.setBounds, which is the index an area appended at the end receives.
     * applyFormats then grows that area over merged areas and marks the change.
     */
    public void setRangesInternal(final int startRow, final int startCol, final int endRow, final int endCol,
            final int activeRow, final int activeCol, final int cornerRow, final int cornerCol) {
        this.resetDrawing();
        try {
            this.setAnchor(activeRow, activeCol);
            this.topLeft.set(startCol, startRow);
            this.bottomRight.set(endCol, endRow);
            this.cornerPoint.set(cornerCol, cornerRow);
            // In selectWholeRows mode a single-row selection widens to all columns here, before
            // the bounds are stored.
            this.clampPoints(this.topLeft, this.bottomRight);
            this.activeIndex = this.getRangeCount();
            super.setBounds(this.topLeft, this.bottomRight);
            this.applyFormats();
        } catch (final OutOfMemoryError exception) {
            // the selection is left as far as it got
        }
        return;
    }
    
    /**
     * True when there is exactly one area and it is either a single cell or exactly equal to a
     * merged area that overlaps it. The merged-area query is closed in finally, even on the early
     * return.
     */
    public boolean matchesCell() {
        if (this.getRangeCount() == 1) {
            final AreaRef region = this.getArea(0);
            if (region.isSingleCell())
                return true;
            if ((this.owner.sheet instanceof SheetImpl)) {
                final AreaIndex.Query objects = ((SheetImpl) (this.owner.sheet)).getMergedAreas(region.getRow1(),
                        region.getCol1(), region.getRow2(), region.getCol2());
                try {
                    while (objects.hasNext()) {
                        final MergedArea record = (MergedArea) objects.next();
                        if (record.matches(region))
                            return true;
                    }
                } finally {
                    objects.close();
                }
            }
        }
        return false;
    }
    
    /**
     * Moves the active cell one step: row by row when horizontal, column by column otherwise,
     * backwards when reverse. A lone cell or a lone merged block walks the whole sheet when the
     * step is horizontal or owner.wrapWholeSheet is set. Otherwise the walk stays in the active
     * area and passes to the next or previous area at its end. It stops when it comes back to the
     * start, and the result is stored through selectCell inside one update.
     */
    public void advanceSelection(final boolean horizontal, final boolean reverse) {
        this.beginUpdate();
        try {
            Sheet sheet = this.owner.sheet;
            SheetImpl sheetImpl = null;
            CellRange bounds = null;
            final Book book = sheet.getBook();
            // Works on a copy, so the corner point is unchanged until selectCell stores the
            // result.
            final CellPoint point = new CellPoint(this.cornerPoint);
            // Kept so the corners are resynced only when the walk passed into another area.
            final int oldIndex = this.activeIndex;
            if ((sheet instanceof SheetImpl)) {
                sheetImpl = (SheetImpl) sheet;
                bounds = sheetImpl.getMergedRange(point.row, point.column);
            }
            // Copy of the active area; the walk bounds are trimmed on this copy, never on the
            // stored area.
            final CellRange area = new CellRange(this.getActiveRange());
            // false once the move wraps over the whole sheet
            boolean matchTopLeft = true;
            // Example: if the only area is the single cell B2, a horizontal step could not leave
            // it. The bounds therefore become rows 0..1073741823 by columns 0..32767, and the
            // cursor goes on to C2.
            if ((area.isSingleCell() || bounds != null && area.sameAs(bounds)) && (this.getRangeCount() == 1)
                    && (horizontal || this.owner.wrapWholeSheet)) {
                area.set(0, 0, 1073741823, 32767);
                matchTopLeft = false;
            }
            // Whole-column and whole-row areas are clipped to the owner's row and column bounds,
            // so the walk does not run through every row or column.
            if (area.isFullColumns())
                area.setRows(this.owner.getTopRow(), this.owner.bottomRow);
            if (area.isFullRows())
                area.setColumns(this.owner.getLeftCol(), this.owner.rightCol);
            // Keeps the starting cell inside the walk bounds, so the loop can return to it and
            // stop.
            area.include(point);
            final CellPoint cursor = new CellPoint(point);
            boolean skipLockedRows = false;
            boolean skipLockedCols = false;
            final boolean protectedSheet = this.owner.sheet.isProtected();
            // Trimming and the locked-run jumps below act only beyond the last row and column of
            // this range.
            final RangeRef extent = this.owner.sheet.getActiveRange();
            // On a protected sheet, trailing runs of locked rows are cut off the bottom of the
            // bounds, then locked columns off the right. The cut never goes above the largest of
            // the area's first line, the start line and extent's last line. Example: bounds rows
            // 0..99, start row 5, extent last row 20, rows 50..99 one locked run: row2 becomes 49,
            // and trimming stops at an unlocked run.
            if (protectedSheet) {
                skipLockedRows = !((SheetImpl) this.owner.sheet).rows
                        .isAllUnlocked(((SheetImpl) this.owner.sheet).book);
                if (skipLockedRows) {
                    int i = area.getRow1();
                    if (i < point.getRow())
                        i = point.getRow();
                    if (i < extent.getRow2())
                        i = extent.getRow2();
                    while (area.getRow2() > i) {
                        final FormatRun run = this.owner.sheet
                                .getRowInfo(area.getRow2());
                        if (!run.getFormat().locked)
                            break;
                        area.setRow2(run.getFirst() - 1);
                        if (area.getRow2() < i)
                            area.setRow2(i);
                    }
                }
                skipLockedCols = !((SheetImpl) this.owner.sheet).columns
                        .isAllUnlocked((BookImpl) book);
                if (skipLockedCols) {
                    int k = area.getCol1();
                    if (k < point.getColumn())
                        k = point.getColumn();
                    if (k < extent.getCol2())
                        k = extent.getCol2();
                    while (area.getCol2() > k) {
                        final FormatRun run = this.owner.sheet
                                .getColumnInfo(area.getCol2());
                        if (!run.getFormat().locked)
                            break;
                        area.setCol2(run.getFirst() - 1);
                        if (area.getCol2() < k)
                            area.setCol2(k);
                    }
                }
            }
            // Each pass moves the cursor one step, wrapping at the area edges. The loop ends when
            // the cursor is back at the start or lands on a cell that may be selected.
            while (true) {
                if (reverse) {
                    // At the area's first cell, a backward step passes to the previous area,
                    // wrapping to the last area, and resumes from its last cell.
                    if (cursor.isAt(area.getRow1(), area.getCol1())) {
                        if (this.getRangeCount() > 1) {
                            if (--this.activeIndex < 0)
                                this.activeIndex = this.getRangeCount() - 1;
                            area.set(this.getActiveRange());
                            if (area.isFullColumns())
                                area.setRows(this.owner.getTopRow(),
                                        this.owner.bottomRow);
                            if (area.isFullRows())
                                area.setColumns(this.owner.getLeftCol(),
                                        this.owner.rightCol);
                        }
                        cursor.set(area.getCol2(), area.getRow2());
                    } else if (horizontal) {
                        int col;
                        // Steps left over hidden columns; passing the area's first column wraps to
                        // its last column on the row above.
                        for (col = cursor.decrementColumn(); (col <= 32767)
                                && (this.owner.sheet.isColHidden(col)); col = cursor
                                .decrementColumn())
                            ;
                        if (col < area.getCol1()) {
                            cursor.setColumn(area.getCol2());
                            cursor.decrementRow();
                        }
                    } else {
                        int row;
                        // Steps up over hidden rows; passing the area's first row wraps to its
                        // last row in the column to the left.
                        for (row = cursor.decrementRow(); (row <= 1073741823)
                                && (this.owner.sheet.isRowHidden(row)); row = cursor
                                .decrementRow())
                            ;
                        if (row < area.getRow1()) {
                            cursor.setRow(area.getRow2());
                            cursor.decrementColumn();
                        }
                    }
                } else if (cursor.isAt(area.getRow2(), area.getCol2())) {
                    if (this.getRangeCount() > 1) {
                        if (++this.activeIndex == this.getRangeCount())
                            this.activeIndex = 0;
                        area.set(this.getActiveRange());
                        if (area.isFullColumns())
                            area.setRows(this.owner.getTopRow(), this.owner.bottomRow);
                        if (area.isFullRows())
                            area.setColumns(this.owner.getLeftCol(), this.owner.rightCol);
                    }
                    cursor.set(area.getCol1(), area.getRow1());
                } else if (horizontal) {
                    int col;
                    // Steps right over hidden columns; passing the area's last column wraps to the
                    // first column of the next row. Example: in area B2:D4, the cursor at D2 moves
                    // to B3.
                    for (col = cursor.incrementColumn(); (col <= 32767)
                            && (this.owner.sheet.isColHidden(col)); col = cursor
                            .incrementColumn())
                        ;
                    if (col > area.getCol2()) {
                        cursor.setColumn(area.getCol1());
                        cursor.incrementRow();
                    }
                } else {
                    int row;
                    // Steps down over hidden rows; passing the area's last row wraps to the first
                    // row of the next column.
                    for (row = cursor.incrementRow(); (row <= 1073741823)
                            && (this.owner.sheet.isRowHidden(row)); row = cursor
                            .incrementRow())
                        ;
                    if (row > area.getRow2()) {
                        cursor.setRow(area.getRow1());
                        cursor.incrementColumn();
                    }
                }
                // A full cycle without a stop leaves the cursor on the start cell.
                if (cursor.compareTo(point) == 0)
                    break;
                if (protectedSheet) {
                    final CellRecord xrec = this.owner.sheet
                            .getCell(cursor.getRow(), cursor.getColumn());
                    // An existing locked cell is skipped one step at a time.
                    if (xrec != null) {
                        if (xrec.getFormat().locked)
                            continue;
                    } else if ((skipLockedCols) && (skipLockedRows)
                            || this.owner.sheet.getRangeAt(cursor.getRow(),
                                    cursor.getColumn(), 2).locked) {
                        // jump over the run of locked rows or columns
                        int row = cursor.getRow();
                        int col = cursor.getColumn();
                        // A backward jump moves to the first line of the locked run, so the next
                        // step leaves it. It never lands on or before the start cell on its line,
                        // never inside extent's lines, and never before the area's first row or
                        // column.
                        if (reverse) {
                            if (horizontal) {
                                if (col > extent.getCol2() + 1) {
                                    col = sheetImpl.getColumnInfo(col).getFirst();
                                    if ((row == point.getRow())
                                            && (cursor.getColumn() > point
                                                    .getColumn())
                                            && (col <= point.getColumn()))
                                        col = point.getColumn() + 1;
                                    if (col <= extent.getCol2())
                                        col = extent.getCol2() + 1;
                                }
                                if (col <= area.getCol1()) {
                                    col = area.getCol1();
                                    if ((row > extent.getRow2() + 1)
                                            && (row > area.getRow1())) {
                                        row = sheetImpl.getRowInfo(row).getFirst();
                                        if ((cursor.getRow() > point.getRow())
                                                && (row <= point.getRow())
                                                && (area.contains(point)))
                                            row = point.getRow() + 1;
                                        if (row <= extent.getRow2())
                                            row = extent.getRow2() + 1;
                                        if (row < area.getRow1())
                                            row = area.getRow1();
                                    }
                                }
                            } else {
                                if (row > extent.getRow2() + 1) {
                                    row = sheetImpl.getRowInfo(row).getFirst();
                                    if ((col == point.getColumn())
                                            && (cursor.getRow() > point
                                                    .getRow())
                                            && (row <= point.getRow()))
                                        row = point.getRow() + 1;
                                    if (row <= extent.getRow2())
                                        row = extent.getRow2() + 1;
                                }
                                if (row <= area.getRow1()) {
                                    row = area.getRow1();
                                    if ((col > extent.getCol2() + 1)
                                            && (col > area.getCol1())) {
                                        col = sheetImpl.getColumnInfo(col).getFirst();
                                        if ((cursor.getColumn() > point.getColumn())
                                                && (col <= point.getColumn())
                                                && (area.contains(point)))
                                            col = point.getColumn() + 1;
                                        if (col <= extent.getCol2())
                                            col = extent.getCol2() + 1;
                                        if (col < area.getCol1())
                                            col = area.getCol1();
                                    }
                                }
                            }
                        } else if (horizontal) {
                            // A forward jump goes to the last line of the locked run, held short
                            // of the start cell on its line and inside the area. Example: cursor
                            // in column 40 of locked run 40..59, beyond extent, area ending at
                            // 100: col becomes 59 and the next step tries column 60.
                            if (col > extent.getCol2()) {
                                col = sheetImpl.getColumnInfo(col).getLast();
                                if ((row == point.getRow())
                                        && (cursor.getColumn() < point.getColumn())
                                        && (col >= point.getColumn()))
                                    col = point.getColumn() - 1;
                            }
                            if (col >= area.getCol2()) {
                                col = area.getCol2();
                                if ((row > extent.getRow2())
                                        && (row > area.getRow1())) {
                                    row = sheetImpl.getRowInfo(row).getLast();
                                    if ((cursor.getRow() < point.getRow())
                                            && (row >= point.getRow())
                                            && (area.contains(point)))
                                        row = point.getRow() - 1;
                                    if (row > area.getRow2())
                                        row = area.getRow2();
                                }
                            }
                        } else {
                            if (row > extent.getRow2()) {
                                row = sheetImpl.getRowInfo(row).getLast();
                                if ((col == point.getColumn())
                                        && (cursor.getRow() < point.getRow())
                                        && (row >= point.getRow()))
                                    row = point.getRow() - 1;
                            }
                            if (row >= area.getRow2()) {
                                row = area.getRow2();
                                if ((col > extent.getCol2())
                                        && (col > area.getCol1())) {
                                    col = sheetImpl.getColumnInfo(col).getLast();
                                    if ((cursor.getColumn() < point.getColumn())
                                            && (col >= point.getColumn())
                                            && (area.contains(point)))
                                        col = point.getColumn() - 1;
                                    if (col > area.getCol2())
                                        col = area.getCol2();
                                }
                            }
                        }
                        // Leaves the cursor at the edge of the run; the next pass steps past it.
                        cursor.set(col, row);
                        continue;
                    }
                }
                if (sheetImpl == null)
                    continue;
                // A merged block is stopped on at only one cell: normally its top-left. In a
                // whole-sheet walk it is the cell on the block's leading edge for the direction,
                // such as its first column going right or its last row going up. Example: a
                // whole-sheet walk right across merged C2:D3 stops at C2 and C3, never at D2 or
                // D3.
                final CellRange bounds2 = sheetImpl.getMergedRange(
                        cursor.getRow(), cursor.getColumn());
                if (bounds2 == null || (matchTopLeft ? cursor.isAt(bounds2.getRow1(),
                        bounds2.getCol1())
                        : reverse ? horizontal ? cursor.getColumn() == bounds2
                                .getCol2()
                                : cursor.getRow() == bounds2
                                        .getRow2() : horizontal ? cursor
                                .getColumn() == bounds2.getCol1()
                                : cursor.getRow() == bounds2.getRow1()))
                    break;
            }
            // The corners follow the active area only when the walk crossed into another area.
            if (this.activeIndex != oldIndex)
                this.syncActiveRange();
            // If the cursor has left the active area, -1 lets setRangeAt find the area holding it
            // or collapse the selection to that cell.
            final int index = (this.getActiveRange().contains(cursor)) ? this.activeIndex
                    : -1;
            this.selectCell(cursor.getRow(), cursor.getColumn(), index);
        } finally {
            // Fires one change event if anything during the walk marked the selection as changed.
            this.endUpdate(true);
        }
        return;
    }
    
    /**
     * Copies the active area's corners into topLeft and bottomRight without touching the anchor or
     * the corner point.
     */
    private void syncActiveRange() {
        final AreaRef region = this.getActiveRange();
        this.topLeft.set(region.getCol1(), region.getRow1());
        this.bottomRight.set(region.getCol2(), region.getRow2());
        return;
    }
    
    /**
     * Drops every area, the flags and the selected drawing objects, and resets the flag values;
     * the anchor and corner points keep their values.
     */
    public void clear() {
        this.clearRanges();
        this.resetFlags();
        this.resetDrawing();
        this.anchorRow = -1;
        this.anchorCol = -1;
        return;
    }
    
    /**
     * Builds a selection for another view's options and copies this selection's state into it,
     * using the target book's CopyInfo.
     */
    public RangeSelection2 cloneFor(final SheetOptions other) {
        this.prepareCopy();
        final RangeSelection2 selection = new RangeSelection2(other);
        selection.copyState(this, other.sheet.getBook().getCopyInfo());
        return selection;
    }
    
    /**
     * endUpdate(false) discards any change noticed during the copy, so copying fires no event of
     * its own.
     */
    public void copyState(final RangeSelection2 source, final CopyInfo info) {
        this.beginUpdate();
        try {
            this.copy(source, info);
        } finally {
            this.endUpdate(false);
        }
        return;
    }
    
    /**
     * True when there is an area, a single-cell state or a selected drawing object; getRangeCount
     * counts as zero while the selection is hidden.
     */
    boolean hasContent() {
        return (this.getRangeCount() > 0) || (this.isSingleCell())
                || (this.hasDrawingObjects());
    }
    
    /**
     * Moves bottomRight toward row, col after permission checks, which return false. The column is
     * kept when the selection spans columns 0..32767, and the row is kept when it spans rows
     * 0..1073741823. Example: with whole rows 3..5 selected, extendTo(8, 2) only moves the last
     * row to 8. Returns true even when nothing changed.
     */
    public boolean extendTo(final int row, final int col) {
        final Sheet sheet = this.owner.sheet;
        if (!sheet.isAllowed(16384))
            return false;
        if ((!sheet.isAllowed(1024)) && (sheet.isCellLocked(row, col)))
            return false;
        boolean changed = false;
        if (((this.topLeft.getColumn() != 0) || (this.bottomRight.getColumn() != 32767))
                && (this.bottomRight.getColumn() != col)) {
            this.bottomRight.setColumn(col);
            changed = true;
        }
        if (((this.topLeft.getRow() != 0) || (this.bottomRight.getRow() != 1073741823))
                && (this.bottomRight.getRow() != row)) {
            this.bottomRight.setRow(row);
            changed = true;
        }
        // Only a real change reruns the merged-area growth and fires.
        if (changed)
            this.applyFormats();
        return true;
    }
    
    public int getAnchorColumn() {
        return this.anchor.column;
    }
    
    public MultiSelection getDelegateSelection() {
        return this.delegate;
    }
    
    public CellPointBase getAnchor() {
        return this.anchor;
    }
    
    public int getAnchorRow() {
        return this.anchor.row;
    }
    
    public int getEndRow() {
        return this.cornerPoint.row;
    }
    
    public int getEndColumn() {
        return this.cornerPoint.column;
    }
    
    /**
     * Null when the selection has no options, so fireOrDefer then sends nothing.
     */
    public SheetWindow getSheetWindow() {
        return (this.owner != null) ? this.owner.window : null;
    }
    
    public int getActiveIndex() {
        return this.activeIndex;
    }
    
    public int getCornerEndCol() {
        return this.bottomRight.column;
    }
    
    public int getCornerEndRow() {
        return this.bottomRight.row;
    }
    
    public int getBaseIndex() {
        return 0;
    }
    
    public AreaRef getActiveRange() {
        return this.getArea(this.activeIndex);
    }
    
    /**
     * Fills area with the active area's bounds through loadArea, the same read that applyFormats
     * uses.
     */
    public void setActiveRange(final CellRange area) {
        this.loadArea(this.activeIndex, area);
        return;
    }
    
    /**
     * Passes the change on through markChanged only when beginAccessCheck returns false.
     */
    @Override
    protected void onChanged() {
        super.onChanged();
        if (!this.beginAccessCheck())
            this.markChanged();
        return;
    }
    
    public void markChanged() {
        this.fireOrDefer();
        return;
    }
    
    /**
     * At depth zero, window event 256 fires at once; otherwise the change is recorded for
     * endUpdate.
     */
    private void fireOrDefer() {
        if (this.updateDepth == 0) {
            final SheetWindow window = this.getSheetWindow();
            if (window != null)
                window.fireEvent(256, 0);
        } else {
            this.pendingUpdate = true;
        }
        return;
    }
    
    /**
     * Calls nest, and only the outermost call clears pendingUpdate, so changes from inner calls
     * survive until the matching outermost endUpdate.
     */
    public void beginUpdate() {
        if (this.updateDepth++ == 0)
            this.pendingUpdate = false;
        return;
    }
    
    /**
     * Each call must pair with a beginUpdate. At depth zero, fire decides whether a recorded
     * change is sent, and the record is dropped either way. Example: advanceSelection (depth 1)
     * calls selectCell, whose markChanged sets pendingUpdate; endUpdate(true) then fires one
     * event.
     */
    public void endUpdate(final boolean fire) {
        if (--this.updateDepth == 0) {
            if ((fire) && (this.pendingUpdate))
                this.fireOrDefer();
            this.pendingUpdate = false;
        }
        return;
    }
    
    /**
     * Builds an empty selection on the book's group; delegate and auxiliary share this selection's
     * group. The flag values start at -1, so isValidFor is false until setFlags is called.
     */
    public RangeSelection2(final SheetOptions options) {
        super(options.sheet.getBook().getGroup());
        this.updateDepth = 0;
        this.pendingUpdate = false;
        this.tempRange = new CellRange();
        this.otherRange = new CellRange();
        this.anchorRow = -1;
        this.anchorCol = -1;
        this.anchor = new CellPoint();
        this.topLeft = new CellPoint();
        this.bottomRight = new CellPoint();
        this.cornerPoint = new CellPoint();
        this.owner = options;
        this.delegate = new MultiSelection(this.getSelectionGroup());
        this.auxiliary = new MultiSelection(this.getSelectionGroup());
        this.resetFlags();
    }
    
    /**
     * Commits the pending entry, then returns a new selection on owner.duplicate(info); this
     * method copies no areas or points itself.
     */
    public Element2 copyOf(final CopyInfo info) {
        this.commitPendingEntry();
        return new RangeSelection2(this.owner
                .duplicate(info));
    }
    
    /**
     * Makes area 0 active, puts the corners on it, and places the anchor and the corner point at
     * its top-left, then reruns the merged-area growth.
     */
    private void normalizeRanges() {
        this.activeIndex = 0;
        final AreaRef region = this.getArea(0);
        this.topLeft.set(region.getCol1(), region.getRow1());
        this.bottomRight.set(region.getCol2(), region.getRow2());
        this.setAnchor(this.topLeft.row,
                this.topLeft.column);
        this.cornerPoint.assignPoint(this.topLeft);
        this.applyFormats();
        return;
    }
    
    /**
     * Runs between beginAccess and endAccess. A source of another type has only its base state
     * copied; normalizeRanges then rebuilds the points from area 0. A RangeSelection2 source has
     * every field mirrored: drawing objects go into a layer created on demand, this layer is
     * cleared when the source has none, and pivot actions are duplicated.
     */
    @Override
    public void copyFrom(final Copyable src, final CopyInfo info) {
        this.beginAccess();
        try {
            if (!(src instanceof RangeSelection2)) {
                super.copyFrom(src, info);
                this.normalizeRanges();
                return;
            }
            final RangeSelection2 source = (RangeSelection2) src;
            this.anchorRow = source.anchorRow;
            this.anchorCol = source.anchorCol;
            this.activeIndex = source.activeIndex;
            this.delegate.copy(source.delegate, info);
            this.anchor.assignPoint(source.anchor);
            this.topLeft.assignPoint(source.topLeft);
            this.bottomRight.assignPoint(source.bottomRight);
            this.cornerPoint.assignPoint(source.cornerPoint);
            this.auxiliary.copy(source.auxiliary, info);
            if (source.hasDrawingObjects()) {
                DrawingSelection layer = this.getDrawingLayer();
                if (layer == null)
                    layer = this.createDrawingLayer();
                layer.copyFrom(source.drawingLayer);
            } else if (this.hasDrawingObjects()) {
                this.getDrawingLayer().clear();
            }
            super.copyFrom(src, info);
            this.pivotArea = (source.pivotArea == null) ? null
                    : source.pivotArea.duplicate(info);
            // Fires at once, or defers when called inside an update.
            this.fireOrDefer();
        } finally {
            this.endAccess();
        }
        return;
    }
    
    public void setAnchor(final int row, final int col) {
        this.anchor.set(col, row);
        this.delegate.setPointAt(0, this.anchor);
        return;
    }
    
    /**
     * Makes the cell both anchor and corner inside area activeIndex2; -1 lets setRangeAt find the
     * area.
     */
    public void selectCell(final int row, final int column,
            final int activeIndex2) {
        this.setRangeAt(row, column, row, column, activeIndex2);
        return;
    }
    
    /**
     * Resets the flag values. With activeIndex2 at -1, the first area containing row1, col1
     * becomes active; if no area does, setRanges replaces everything with that single cell and
     * keeps row2, col2 as the corner. Otherwise only the active index, corners, anchor and corner
     * point change, without merged-area growth, and an event fires only if the anchor or corner
     * moved.
     */
    public void setRangeAt(final int row1, final int col1, final int row2,
            final int col2, int activeIndex2) {
        this.anchorRow = -1;
        this.anchorCol = -1;
        boolean match = false;
        if (activeIndex2 == -1) {
            for (int i = 0; i < this.getRangeCount(); ++i) {
                final AreaRef region = this.getArea(i);
                if (region.contains(row1, col1)) {
                    activeIndex2 = i;
                    match = true;
                    break;
                }
            }
            if (!match) {
                this.setRanges(row1, col1, row1, col1, row1, col1,
                        row2, col2);
                return;
            }
        }
        if (this.activeIndex != activeIndex2) {
            this.activeIndex = activeIndex2;
            this.syncActiveRange();
        }
        if (!this.anchor.isAt(row1, col1)
                || !this.cornerPoint.isAt(row2, col2)) {
            this.setAnchor(row1, col1);
            this.cornerPoint.set(col2, row2);
            this.markChanged();
        }
        return;
    }
    
    public void moveTo(final int row, final int column) {
        this.selectCell(row, column, -1);
        return;
    }
    
    public void selectIndex(final IndexedSelection range) {
        this.selectRangeIndex(range.getIndex());
        return;
    }
    
    /**
     * Returns false and changes nothing when the sheet does not allow 16384, or does not allow
     * 1024 and the anchor cell is locked. Unless there is exactly one visible area, everything is
     * cleared and rebuilt. With one area the points are updated in place, and applyFormats runs
     * only if a point changed or flags or drawing objects were cleared. The whole call is one
     * update that fires at the end.
     */
    public boolean setRanges(final int startRow, int startCol,
            final int endRow, int endCol, final int anchorRow,
            final int anchorCol, final int cornerRow, final int cornerCol) {
        this.beginUpdate();
        try {
            final Sheet sheet = this.owner.sheet;
            if (!sheet.isAllowed(16384))
                return false;
            if ((!sheet.isAllowed(1024))
                    && (sheet.isCellLocked(anchorRow, anchorCol)))
                return false;
            if (this.getRangeCount() != 1) {
                this.clear();
                this.setRangesInternal(startRow, startCol, endRow,
                        endCol, anchorRow, anchorCol, cornerRow,
                        cornerCol);
            } else {
                boolean updated = false;
                updated |= this.resetFlags();
                updated |= this.resetDrawing();
                // The same widening as clampPoints, done before the comparison so an unchanged row
                // selection counts as unchanged.
                if (this.owner != null && this.owner.selectWholeRows && startRow == endRow) {
                    startCol = 0;
                    endCol = 32767;
                }
                if ((!this.topLeft.isAt(startRow, startCol))
                        || (!this.bottomRight.isAt(endRow, endCol))
                        || (!this.anchor.isAt(anchorRow, anchorCol))
                        || (!this.cornerPoint.isAt(cornerRow,
                                cornerCol))) {
                    this.topLeft.set(startCol, startRow);
                    this.bottomRight.set(endCol, endRow);
                    this.setAnchor(anchorRow, anchorCol);
                    this.cornerPoint.set(cornerCol, cornerRow);
                    updated = true;
                }
                if (updated)
                    this.applyFormats();
            }
            return true;
        } finally {
            this.endUpdate(true);
        }
    }
    
    /**
     * Rebuilds the areas from model in order, then makes area 0 active with its top-left as the
     * anchor, all as one update.
     */
    public void copyFromModel(final MultiSelection model) {
        this.beginUpdate();
        try {
            this.clear();
            for (int i = 0; i < model.areaCount(); i++) this.includeArea(model.areaAt(i));
            this.normalizeRanges();
        } finally {
            this.endUpdate(true);
        }
        return;
    }
    
    public void setSimpleRange(final int sr, final int sc, final int er,
            final int ec) {
        this.setRanges(sr, sc, er, ec, sr, sc, sr, sc);
        return;
    }
    
    public void setCellRange(final int activeRow, final int activeCol) {
        this.setRanges(activeRow, activeCol, activeRow, activeCol, activeRow,
                activeCol, activeRow, activeCol);
        return;
    }
    
    /**
     * Throws with the computeStatus code unless it is 0, then returns the stored value.
     */
    public int getFlagForSheet(final Sheet sheet) throws F1Exception {
        final int status = this.computeStatus(sheet);
        if (status != 0)
            ObjConst.throwError((short) status);
        return this.anchorRow;
    }
    
    public int getFlagForSheetAlt(final Sheet sheet) throws F1Exception {
        final int status = this.computeStatus(sheet);
        if (status != 0)
            ObjConst.throwError((short) status);
        return this.anchorCol;
    }
    
    /**
     * Stores both values only when computeStatus gives 0; otherwise it throws with that code and
     * keeps the old values.
     */
    public void setFlags(final Sheet sheet, final int f1, final int f2)
            throws F1Exception {
        final int status = this.computeStatus(sheet);
        if (status != 0)
            ObjConst.throwError((short) status);
        this.anchorRow = f1;
        this.anchorCol = f2;
        return;
    }
    
    /**
     * Marks the change first, then applies clampPoints to the corners and widens every single-row
     * area to columns 0..32767. The area widening does not depend on selectWholeRows.
     */
    public void normalizeSelection() {
        this.markChanged();
        this.clampPoints(this.topLeft, this.bottomRight);
        for (int i = 0; i < this.getRangeCount(); ++i) {
            final AreaRef region = this.getArea(i);
            if (region.getRow1() == region.getRow2())
                this.storeArea(i, new CellRange(region.getRow1(), 0, region.getRow2(),
                        32767));
        }
        return;
    }
    
    /**
     * Acts only in selectWholeRows mode and only when both points share a row. Example: columns
     * 1..3 of row 5 become columns 0..32767 of row 5.
     */
    void clampPoints(final CellPoint tl, final CellPoint br) {
        if ((this.owner != null) && (this.owner.selectWholeRows))
            if (tl.getRow() == br.getRow()) {
                tl.setColumn(0);
                br.setColumn(32767);
            }
        return;
    }
    
    /**
     * Folds topLeft and bottomRight into the active area and stores the result in a finally block,
     * so the area is saved even if a step throws. normalize orders the corners, so either point
     * may be the larger. A change is marked even when activeIndex is out of range and nothing is
     * stored.
     */
    void applyFormats() {
        if ((this.activeIndex >= 0) && (this.activeIndex < this.getRangeCount())) {
            final CellRange range = this.tempRange;
            this.loadArea(this.activeIndex, range);
            try {
                range.setCorners(this.topLeft, this.bottomRight);
                range.normalize();
                if ((!this.skipObjects) && ((this.owner.sheet instanceof SheetImpl))) {
                    final SheetImpl sheet = (SheetImpl) this.owner.sheet;
                    final AreaIndex.Query objects = sheet.getMergedAreas(range.getRow1(),
                            range.getCol1(), range.getRow2(), range.getCol2());
                    try {
                        while (objects.hasNext()) {
                            final MergedArea record = (MergedArea) objects.next();
                            // Example: range B2:C3, partly overlapped by merged C3:D5, grows to
                            // B2:D5.
                            if (!range.contains(record)) {
                                this.otherRange.set(range);
                                if (this.otherRange.intersects(record)) {
                                    // Whole-row or whole-column ranges, but not both, keep their
                                    // size; the merged block is handed to applyCell instead.
                                    if (range.isFullColumns() ^ range.isFullRows()) {
                                        super.applyCell(record);
                                        continue;
                                    }
                                    // grow the range to take in the merged area
                                    range.setUnion(range, record);
                                    // Restarts the scan, because a merged area passed earlier may
                                    // now partly overlap the grown range.
                                    objects.rewind();
                                }
                            }
                        }
                    } finally {
                        objects.close();
                    }
                    // An anchor inside a merged block moves to the block's top-left cell.
                    final CellRange template = sheet
                            .getMergedRange(this.anchor.row, this.anchor.column);
                    if (template != null)
                        this.setAnchor(template.getRow1(), template.getCol1());
                }
            } finally {
                this.storeArea(this.activeIndex, range);
            }
        }
        this.markChanged();
        return;
    }
    
    /**
     * Reports no areas while isVisibleSelection is false; code that needs the stored areas
     * regardless calls super.getRangeCount. The call can create the drawing layer through
     * getDrawingLayer.
     */
    @Override
    public int getRangeCount() {
        return this.isVisibleSelection() ? super.getRangeCount() : 0;
    }
    
    /**
     * True when the sheet does not allow 1024, either does not allow 16384 or has the anchor cell
     * locked, and no drawing objects are selected.
     */
    public boolean isEditable() {
        final Sheet sheet = this.owner.sheet;
        return (!sheet.isAllowed(1024))
                && ((!sheet.isAllowed(16384)) || (sheet.isCellLocked(
                        this.anchor.row, this.anchor.column)))
                && ((this.getDrawingLayer() == null) || (this.drawingLayer
                        .getCount() == 0));
    }
    
    /**
     * True when 16384 is allowed, either 1024 is allowed or the anchor cell is unlocked, and no
     * drawing objects are selected; getRangeCount depends on it.
     */
    public boolean isVisibleSelection() {
        final Sheet sheet = this.owner.sheet;
        return (sheet.isAllowed(16384))
                && ((sheet.isAllowed(1024)) || (!sheet.isCellLocked(
                        this.anchor.row, this.anchor.column)))
                && ((this.getDrawingLayer() == null) || (this.drawingLayer
                        .getCount() == 0));
    }
    
    /**
     * With drawing objects selected, it deselects those whose isAllowSelection2 is false and stops
     * there. It walks from the end so indexes stay valid if deselecting shrinks the layer.
     * Otherwise, if the sheet allows 16384 but not 1024 and the anchor is locked, the selection
     * collapses to the anchor cell or its merged block. It then steps forward horizontally through
     * advanceSelection.
     */
    public void resetToAnchor() throws AccessDeniedException {
        if (this.hasDrawingObjects()) {
            final DrawingSelection layer = this.getDrawingLayer();
            int i = layer.getCount();
            while (i-- > 0) {
                final DrawObject object = layer.get(i);
                if (!object.isAllowSelection2())
                    layer.select(object, false);
            }
            return;
        }
        final Sheet sheet = this.owner.sheet;
        if ((sheet.isAllowed(16384))
                && (!sheet.isAllowed(1024))
                && (sheet.isCellLocked(this.anchor.row, this.anchor.column))) {
            final CellRange range2 = sheet.getMergedRange(this.anchor.row,
                    this.anchor.column);
            this.clear();
            if (range2 == null)
                super.setAnchorPoint(this.anchor);
            else
                super.setArea(range2);
            this.advanceSelection(true, false);
        }
        return;
    }
    
    public boolean hasDrawingObjects() {
        return (this.getDrawingLayer() != null)
                && (this.drawingLayer.getCount() > 0);
    }
    
    /**
     * True only when a layer exists and its clear reports a change.
     */
    public boolean resetDrawing() {
        return (this.getDrawingLayer() != null) && (this.drawingLayer.clear());
    }
    
    /**
     * Empties the layer and drops it; getDrawingLayer may create a fresh one later if the sheet
     * has drawings.
     */
    public void releaseDrawingLayer() {
        if (this.drawingLayer != null) {
            this.drawingLayer.clear();
            this.drawingLayer = null;
        }
        return;
    }
    
    public DrawingSelection createDrawingLayer() {
        return this.drawingLayer = new DrawingSelection(this);
    }
    
    /**
     * Creates the layer lazily on first access when the sheet has drawings. owner.sheet must be a
     * SheetImpl, or the cast throws.
     */
    public DrawingSelection getDrawingLayer() {
        if ((this.drawingLayer == null)
                && (((SheetImpl) this.owner.sheet).hasDrawing()))
            this.createDrawingLayer();
        return this.drawingLayer;
    }
    
    public void refreshMarks() {
        this.markChanged();
        return;
    }
    
    public DrawingHost getDrawingHost() {
        return ((SheetImpl) this.owner.sheet).getDrawings().factory;
    }
    
    /**
     * Refreshes before returning the pivot actions; getPivotAreaIfSet skips the refresh.
     */
    public PivotActions getPivotArea() {
        this.refresh();
        return this.pivotArea;
    }
    
    public PivotActions getPivotAreaIfSet() {
        return this.pivotArea;
    }
    
    protected PivotRange3 createPivotRange() {
        return new PivotActions(this);
    }
    
    /**
     * d must be a PivotActions, as createPivotRange makes, or the cast throws.
     */
    protected PivotRange3 setPivotRange(final PivotRange3 d) {
        super.setPivotRange(d);
        this.pivotArea = (PivotActions) d;
        return this.pivotArea;
    }


    /** The active cell: where entries go, the anchor of an extension. */
    public CellPointBase getActiveCell() {
        return this.anchor;
    }

    /** The view's mode (SheetOptions.mode); 0 when the selection has no view. */
    public int getMode() {
        return this.owner == null ? 0 : this.owner.mode;
    }

    /** Adds the area as one more area, active, with the active cell at its top-left. */
    public void addRange(final CellRange area) {
        // Goes through setRangesInternal, so no permission check or update batching applies.
        this.setRangesInternal(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(),
                area.getRow1(), area.getCol1(), area.getRow1(), area.getCol1());
    }

    /** Makes area index active with the active cell at row, col. */
    public void moveCursor(final int row, final int col, final int index) {
        // An out-of-range index leaves the active area alone but still moves the anchor and the
        // corner. The bound uses super.getRangeCount, so hidden areas count, and no merged-area
        // growth or snapping happens.
        if (index >= 0 && index < super.getRangeCount()) {
            this.activeIndex = index;
            this.syncActiveRange();
        }
        this.setAnchor(row, col);
        this.cornerPoint.set(col, row);
        this.markChanged();
    }

    /** Makes area index active; its top-left cell becomes the active cell. */
    void selectRangeIndex(final int index) {
        // Unlike moveCursor, an out-of-range index changes nothing and fires nothing.
        if (index < 0 || index >= super.getRangeCount())
            return;
        this.activeIndex = index;
        final AreaRef region = this.getArea(index);
        this.topLeft.set(region.getCol1(), region.getRow1());
        this.bottomRight.set(region.getCol2(), region.getRow2());
        this.setAnchor(region.getRow1(), region.getCol1());
        this.cornerPoint.assignPoint(this.topLeft);
        this.markChanged();
    }

    /** Every area grows to whole rows (all columns). */
    public void extendRows(final boolean fire) {
        this.extendAreas(true, false, fire);
    }

    /** Every area grows to whole columns (all rows). */
    public void extendColumns(final boolean fire) {
        this.extendAreas(false, true, fire);
    }

    /** The selection grows to the whole sheet. */
    public void extendAll(final boolean fire) {
        this.extendAreas(true, true, fire);
    }

    /**
     * rows makes every area span all columns and cols makes it span all rows; with both, the whole
     * sheet is selected. Example: rows 1..2, columns 4..6 with rows set become rows 1..2, columns
     * 0..MAX_COL. fire decides whether the batched change is sent, and applyFormats is not run.
     */
    private void extendAreas(final boolean rows, final boolean cols, final boolean fire) {
        this.beginUpdate();
        try {
            for (int i = 0; i < super.getRangeCount(); i++) {
                final AreaRef area = this.getArea(i);
                this.storeArea(i, new CellRange(cols ? 0 : area.getRow1(), rows ? 0 : area.getCol1(),
                        cols ? CellRange.MAX_ROW : area.getRow2(), rows ? CellRange.MAX_COL : area.getCol2()));
            }
            if (rows) {
                this.topLeft.setColumn(0);
                this.bottomRight.setColumn(CellRange.MAX_COL);
            }
            if (cols) {
                this.topLeft.setRow(0);
                this.bottomRight.setRow(CellRange.MAX_ROW);
            }
            this.markChanged();
        } finally {
            this.endUpdate(fire);
        }
    }

    public int getSheetCount() {
        return this.sheetCount();
    }

    public SheetImpl getSheet(final int index) {
        return this.sheetAt(index);
    }

    /** The moving end of the selection (the corner an extension reaches). */
    public int getCursorRow() {
        return this.cornerPoint.row;
    }

    public int getCursorCol() {
        return this.cornerPoint.column;
    }

    /** Moves the corner; a single area then spans the anchor to it (Shift+arrow, fill drag). */
    public void setCursor(final int row, final int col) {
        // Example: anchor at row 4, column 2 and setCursor(1, 0) store rows 1..4, columns 0..2
        // with the corner at row 1, column 0. The call goes through setRanges, so permission
        // checks can leave the selection unchanged; with several areas only the corner moves.
        if (this.getRangeCount() == 1) {
            this.setRanges(Math.min(this.anchor.row, row), Math.min(this.anchor.column, col), Math.max(this.anchor.row, row),
                    Math.max(this.anchor.column, col), this.anchor.row, this.anchor.column, row, col);
            return;
        }
        this.cornerPoint.set(col, row);
        this.markChanged();
    }

    /**
     * The selection as a reference in formulas: each area in A1 form, prefixed by sheetName
     * (when given), the areas joined by the list separator of locale.
     */
    public TextBuffer formatReference(final BasicLocaleInfo locale, final String sheetName) {
        // Uses the visibility-checked getRangeCount, so a hidden selection gives an empty buffer.
        // Example: two areas with sheetName given yield sheetName!first, the list separator,
        // sheetName!second.
        final TextBuffer buffer = new TextBuffer();
        for (int i = 0; i < this.getRangeCount(); i++) {
            if (i > 0)
                buffer.appendToken(locale.m_ctListSeparator);
            if (sheetName != null) {
                buffer.appendString(sheetName);
                buffer.appendChar('!');
            }
            final AreaRef area = this.getRange(i);
            RangeReferenceFormatter.formatRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(),
                    false, false, false, false, false, buffer);
        }
        return buffer;
    }

    /** The whole-row header is selected: formats go to the sheet's row format. */
    public boolean hasRowFormat() {
        return this.isRowHeader();
    }

    /** The whole-column header is selected: formats go to the sheet's column format. */
    public boolean hasColumnFormat() {
        return this.isColHeader();
    }

    /** The corner header (the whole sheet) is selected: formats go to the sheet's format. */
    public boolean hasSheetFormat() {
        return this.isTopLeftHeader();
    }

    /** True while the active cell of this selection on sheet is being edited in the view. */
    public boolean isOnSheet(final Sheet sheet) {
        // False when the selection has no options or the options have no owner.
        return this.owner != null && this.owner.sheet == sheet && this.owner.owner != null && this.owner.owner.isEditing();
    }
}
