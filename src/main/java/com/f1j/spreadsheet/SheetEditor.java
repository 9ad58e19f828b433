/*
 * Applies edits to every selected sheet of a view's book at once, and runs paste, fill, clear,
 * shift and merge commands on the view's selection. captureContext reloads the book info,
 * selection and current sheet from the view and resets the sheet cursor; nextSheet then steps that
 * cursor through the selected sheets, setting sheet each time, so each loop over sheets starts
 * with a fresh captureContext. Edits in several phases (insert, move, shift) run one pass per
 * phase over all sheets, the last in a finally block. sourceRange, clipRange and pasteRange are
 * scratch ranges reused by each call.
 */
package com.f1j.spreadsheet;

import com.f1j.mvc.SheetChartRef;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;
import com.quavivan.util.ParseConstants;
import com.quavivan.util.TextBuffer;

public class SheetEditor
extends Obj
implements Constants,
ParseConstants {
    SheetController context;
    View view;
    BookViewInfo selectionSet;
    Book book;
    RangeSelection2 areaList;
    SheetImpl sheet;
    /**
     * Starts at -1 after captureContext, so the first nextSheet lands on sheet 0 if it is
     * selected.
     */
    int sheetIndex;
    CellRange sourceRange = new CellRange();
    CellRange clipRange = new CellRange();
    CellRange pasteRange = new CellRange();

    public SheetEditor(SheetController sheetController) {
        this.context = sheetController;
        this.view = this.context.getView2();
    }

    public void applyRange(int row1, int col1, int row2, int col2, int type, int param, int extra) throws F1Exception {
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.applyRange(row1, col1, row2, col2, type, param, extra);
        }
    }

    public void applyFormat(AreaRef areaRef, short flags) throws F1Exception {
        this.applyFormat(areaRef.getRow1(), areaRef.getCol1(), areaRef.getRow2(), areaRef.getCol2(), flags);
    }

    public void applyFormat(int row1, int col1, int row2, int col2, short flags) throws AccessDeniedException, DataConflictException {
        // With one or no sheet selected, bit 32 is dropped; if none of the low 12 bits remain,
        // nothing is applied. Example: flags 32 on a single sheet become 0 and the call does
        // nothing, while flags 33 become 1 and format the sheet.
        if (this.isOnlyOneSheet()) {
            flags = (short)(flags & -33);
        }
        if ((flags & 4095) != 0) {
            this.captureContext();
            while (this.nextSheet()) {
                this.sheet.applyFormat(row1, col1, row2, col2, flags);
            }
        }
    }

    public void hideRow(int row) throws AccessDeniedException {
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.hideRow(row);
        }
    }

    public void applyFormatToAreas(short flags) throws AccessDeniedException, DataConflictException {
        // Same flag rules as applyFormat, applied to every area of the selection on every selected
        // sheet, sheet by sheet.
        if (this.isOnlyOneSheet()) {
            flags = (short)(flags & -33);
        }
        if ((flags & 4095) != 0) {
            this.captureContext();
            while (this.nextSheet()) {
                for (int index = 0; index < this.areaList.getRangeCount(); ++index) {
                    AreaRef areaRef = this.areaList.getRange(index);
                    this.sheet.applyFormat(areaRef.getRow1(), areaRef.getCol1(), areaRef.getRow2(), areaRef.getCol2(), flags);
                }
            }
        }
    }

    public void insertCells(int row1, int col1, int row2, int col2, boolean shift, short clearFlags, short insertFlags, boolean update) throws AccessDeniedException, DataConflictException, F1Exception {
        // The clear flags run first as their own format pass. Then every selected sheet gets
        // insertRange, then every one gets commitInsert, and endInsert runs on all of them even
        // when a pass throws; each pass re-captures because nextSheet leaves the cursor past the
        // last sheet.
        if ((clearFlags & 4095) != 0) {
            this.applyFormat(row1, col1, row2, col2, clearFlags);
        }
        try {
            this.captureContext();
            while (this.nextSheet()) {
                this.sheet.insertRange(row1, col1, row2, col2, shift, (short)0, insertFlags, update, true, false, false);
            }
            this.captureContext();
            while (this.nextSheet()) {
                this.sheet.commitInsert();
            }
        }
        finally {
            this.captureContext();
            while (this.nextSheet()) {
                this.sheet.endInsert();
            }
        }
    }

    public void insertCells(AreaRef areaRef, boolean shift, short clearFlags, short insertFlags, boolean update) throws AccessDeniedException, DataConflictException, F1Exception {
        this.insertCells(areaRef.getRow1(), areaRef.getCol1(), areaRef.getRow2(), areaRef.getCol2(), shift, clearFlags, insertFlags, update);
    }

    public void mergeAreaRows() throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception {
        // moveRange re-captures the context, so areaList is read again from the view on each turn.
        this.captureContext();
        for (int index = 0; index < this.areaList.getRangeCount(); ++index) {
            this.clipRange.set(this.areaList.getRange(index));
            if (this.clipRange.getRowCount() <= 1) continue;
            // Single-row areas are skipped. For rows 3-6, columns 1-2, the clip becomes row 3 and
            // the source rows 4-6, and the source is moved onto the clip.
            this.sourceRange.set(this.clipRange);
            this.clipRange.setRow2(this.clipRange.getRow1());
            this.sourceRange.setRow1(this.sourceRange.getRow1() + 1);
            this.moveRange(this.sourceRange, this.clipRange, (short)15, false, (short)7);
        }
    }

    public void moveRange(CellRange source, CellRange target, short flags, boolean keep, short pasteFlags) throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception {
        // Only pasteFlags whose low two bits are exactly 2 trigger a recalc check; 7 gives 3 and
        // skips it. The check runs per sheet before commitMove, and only on books with auto
        // recalc.
        boolean recalc = (pasteFlags & 3) == 2;
        try {
            this.captureContext();
            while (this.nextSheet()) {
                // Each selected sheet is both source and destination, so the move stays within
                // that sheet.
                this.sheet.moveRange(source, this.sheet, target, null, flags, keep, pasteFlags, false, false);
            }
            this.captureContext();
            while (this.nextSheet()) {
                if (recalc) {
                    Book book = this.sheet.getBook();
                    if (book.isAutoRecalc()) {
                        book.checkRecalc();
                    }
                }
                this.sheet.commitMove();
            }
        }
        finally {
            // endMove runs on every selected sheet even if a move or commit threw.
            this.captureContext();
            while (this.nextSheet()) {
                this.sheet.endMove();
            }
        }
    }

    public void mergeAreaColumns() throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception {
        this.captureContext();
        for (int index = 0; index < this.areaList.getRangeCount(); ++index) {
            this.clipRange.set(this.areaList.getRange(index));
            if (this.clipRange.getColCount() <= 1) continue;
            this.sourceRange.set(this.clipRange);
            this.clipRange.setCol2(this.clipRange.getCol1());
            this.sourceRange.setCol1(this.sourceRange.getCol1() + 1);
            this.moveRange(this.sourceRange, this.clipRange, (short)15, false, (short)7);
        }
    }

    public void insertShift(int row1, int col1, int row2, int col2, short shiftType) throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception {
        int rowCount;
        int colCount = rowCount = 0;
        // The cases fall through: 4 first widens the rows to 0..1073741823 and then does the
        // column work of 1; 3 first widens the columns to 0..32767 and then does the row work of
        // 2. Any other value leaves both counts at 0 and shifts the given block by nothing.
        switch (shiftType) {
            case 4: {
                row1 = 0;
                row2 = 1073741823;
            }
            case 1: {
                // Example: columns 2-4 give colCount 3, col1 5 and col2 7, which is raised to
                // 32767, so the block right of the area up to the last column goes to
                // applyShiftAll with a column offset of -3.
                colCount = col2 - col1 + 1;
                col1 = col2 + 1;
                col2 += colCount;
                if (col2 < 32767) {
                    col2 = 32767;
                }
                break;
            }
            case 3: {
                col1 = 0;
                col2 = 32767;
            }
            case 2: {
                // Rows work the same way: rows 10-11 give rowCount 2, and rows 12 to 1073741823
                // get a row offset of -2.
                rowCount = row2 - row1 + 1;
                row1 = row2 + 1;
                row2 += rowCount;
                if (row2 < 1073741823) {
                    row2 = 1073741823;
                }
                break;
            }
        }
        this.applyShiftAll(row1, col1, row2, col2, - rowCount, - colCount, false, true, 0);
    }

    public void applyStyle(SheetWindow sheetWindow, int row1, int col1, int row2, int col2, TextBuffer textBuffer) throws F1Exception {
        // The format pass with flags 11 runs over all selected sheets before any sheet gets the
        // style.
        this.applyFormat(row1, col1, row2, col2, (short)11);
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.applyStyle(sheetWindow, row1, col1, row2, col2, textBuffer);
        }
    }

    // advances to the next selected sheet of the book
    public boolean nextSheet() {
        do {
            // continue jumps to the while test, so unselected sheets are passed over. Once the
            // index reaches the sheet count it returns false and leaves sheet at the last selected
            // sheet; later calls keep returning false until the next captureContext.
            if (++this.sheetIndex < this.selectionSet.sheets.length) continue;
            return false;
        } while (!this.selectionSet.isSheetSelected(this.sheetIndex));
        this.sheet = this.selectionSet.book.getSheet(this.sheetIndex);
        return true;
    }

    public Sheet getSheet() {
        return this.sheet;
    }

    public void deleteShift(int row1, int col1, int row2, int col2, short shiftType) throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception {
        int rowCount;
        int colCount = rowCount = 0;
        // Bits 16, 32 and 64 are masked off to pick the case and passed on alone as shiftFlags;
        // cases fall through as in insertShift, 4 into 1 and 3 into 2.
        switch (shiftType & -113) {
            case 4: {
                row1 = 0;
                row2 = 1073741823;
            }
            case 1: {
                colCount = col2 - col1 + 1;
                // The last colCount columns must be empty on every selected sheet, since the shift
                // pushes cells into them. Example: colCount 3 checks columns 32765-32767, formats
                // flags 6 from col1 to 32765, and shifts columns col1..32764 by +3.
                if (!this.canShift(row1, 32768 - colCount, row2, 32767)) {
                    throw new DataConflictException(DataConflictException.eInsertShiftOffWorkbook);
                }
                this.applyFormat(row1, col1, row2, 32768 - colCount, (short)6);
                col2 = 32767 - colCount;
                break;
            }
            case 3: {
                col1 = 0;
                col2 = 32767;
            }
            case 2: {
                rowCount = row2 - row1 + 1;
                // Same for rows: rowCount 2 checks rows 1073741822-1073741823 and shifts rows
                // row1..1073741821 by +2.
                if (!this.canShift(1073741824 - rowCount, col1, 1073741823, col2)) {
                    throw new DataConflictException(DataConflictException.eInsertShiftOffWorkbook);
                }
                this.applyFormat(row1, col1, 1073741824 - rowCount, col2, (short)6);
                row2 = 1073741823 - rowCount;
                break;
            }
        }
        // Skipped when the trimmed block is empty, for example when col1 lies within the last
        // colCount columns.
        if (row2 >= row1 && col2 >= col1) {
            this.applyShiftAll(row1, col1, row2, col2, rowCount, colCount, true, false, shiftType & 112);
        }
    }

    public boolean canShift(int row1, int col1, int row2, int col2) {
        // Returns false at the first selected sheet whose block has any occupied cell; with no
        // sheet selected it returns true.
        this.captureContext();
        while (this.nextSheet()) {
            ColumnIterator columnIterator = new ColumnIterator(this.sheet, row1, col1, row2, col2);
            if (!columnIterator.isOccupied()) continue;
            return false;
        }
        return true;
    }

    public void applyShiftAll(int row1, int col1, int row2, int col2, int rowOffset, int colOffset, boolean expand, boolean contract, int shiftFlags) throws AccessDeniedException, DataConflictException, InvalidArgumentException, F1Exception {
        // Same three-pass shape as insertCells: shiftCells on all sheets, then commitShift on all,
        // and endShift on all in the finally block.
        try {
            this.captureContext();
            while (this.nextSheet()) {
                this.sheet.shiftCells(row1, col1, row2, col2, rowOffset, colOffset, expand, contract, true, shiftFlags);
            }
            this.captureContext();
            while (this.nextSheet()) {
                this.sheet.commitShift();
            }
        }
        finally {
            this.captureContext();
            while (this.nextSheet()) {
                this.sheet.endShift();
            }
        }
    }

    public void setRowFlag(int row, int col, boolean value) throws F1Exception {
        // This and the setters below repeat one SheetImpl call on every selected sheet; an
        // exception on one sheet stops the loop, leaving the sheets before it changed.
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.setRowHidden(row, col, value);
        }
    }

    public void setColumnText(int col, String text) throws F1Exception {
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.setColText(col, text);
        }
    }

    public void setRowFlagRange(int first, int last, int flag, boolean value) throws F1Exception {
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.setRowFlagRange(first, last, flag, value);
        }
    }

    public void clearRow(int row) throws F1Exception {
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.clearRow(row);
        }
    }

    public void setSheetFlag(int flag, boolean value) throws F1Exception {
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.setSheetFlag(flag, value);
        }
    }

    public void setProtection(boolean enabled) {
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.setEnableProtection(enabled);
        }
    }

    public void setFormat(int row, int col, boolean value, String format, BasicLocaleInfo basicLocaleInfo) throws F1Exception {
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.setFormat(row, col, value, format, basicLocaleInfo);
        }
    }

    public void setColumnHidden(int col) {
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.setColumnHidden(col, true);
        }
    }

    public void setRowHidden(int row) {
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.setRowHidden(row, true);
        }
    }

    public void setLogicalCell(int row, int col, boolean value) throws F1Exception {
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.setLogical(row, col, value);
        }
    }

    public void setNumberCell(int row, int col, double value) throws F1Exception {
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.setNumber(row, col, value);
        }
    }

    public void setCellFlags(int row, int col, int flag, boolean value, boolean update) throws F1Exception {
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.setRowHeight(row, col, flag, value);
        }
    }

    public void setCellFlag(int row, int col, boolean value) throws F1Exception {
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.setCellFlag(row, col, value);
        }
    }

    public void setRowText(int row, String text) throws F1Exception {
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.setRowText(row, text);
        }
    }

    public void setText(int row, int col, String text) throws F1Exception {
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.setText(row, col, text);
        }
    }

    public void setTopLeftText(String text) throws F1Exception {
        this.captureContext();
        while (this.nextSheet()) {
            this.sheet.setTopLeftText(text);
        }
    }

    public void captureContext() {
        // Must run before each nextSheet loop. sheet is reset to the view's current sheet, which
        // the single-sheet methods then use.
        this.selectionSet = this.view.getBookViewInfo();
        this.book = this.selectionSet.book;
        this.areaList = this.view.getSelection();
        this.sheet = this.view.getCurrentSheet();
        this.sheetIndex = -1;
    }

    public boolean hasSingleArea() {
        return this.isSingleArea();
    }

    public boolean isSingleArea() {
        // These checks re-capture as a side effect, so afterwards sheet is the view's current
        // sheet and the sheet cursor is reset.
        this.captureContext();
        return this.areaList.getRangeCount() == 1;
    }

    public boolean isSingleAreaEditable() {
        this.captureContext();
        return this.areaList.getRangeCount() == 1 && this.sheet.isEditable();
    }

    public boolean isSingleAreaProtected() {
        this.captureContext();
        return this.areaList.getRangeCount() == 1 && this.sheet.isProtected();
    }

    /**
     * Only modes 1 and 2 count as pasteable; mode 1 is the cut mode used by paste.
     */
    public boolean canPaste() {
        // Reads the clipboard of the book of sheet, so the answer depends on which sheet the last
        // capture or loop left.
        Cache.ClipboardTask runnable = ((BookImpl)this.sheet.getBook()).cache.m_clipboard;
        return runnable.getKind() == 1 || runnable.getKind() == 2;
    }

    public void resetFormulas() {
        this.sheet.resetFormulas();
    }

    /**
     * Both helpers return null when the controller has undo turned off; paste then passes null to
     * addUndo and links no steps.
     */
    private SheetViewBase createView(View view, String name) {
        if (this.context.isUndoEnabled()) {
            return SheetViewBase.createTextView(view, name);
        }
        return null;
    }

    private SheetViewBase createReadOnlyView(View view, String name) {
        if (this.context.isUndoEnabled()) {
            return SheetViewBase.forView(view, name);
        }
        return null;
    }

    public void paste(boolean value) throws AccessDeniedException, DataConflictException, InvalidArgumentException, SelectionException, F1Exception {
        // Reads areaList and sheet without capturing first; exactly one area must be selected.
        if (this.areaList.getRangeCount() != 1) {
            throw new SelectionException(SelectionException.eOnlyOneArea);
        }
        BookImpl bookImpl = (BookImpl)this.sheet.getBook();
        String name = Resources.getResources(bookImpl.getGroup()).getString(1073741913);
        Cache.ClipboardTask runnable = bookImpl.cache.m_clipboard;
        boolean isCut = runnable.getKind() == 1;
        // A cut from another book also gets a step over the clipboard's view, which is linked as
        // the paste step's parentView so undo and redo swap that book too.
        boolean fromOtherBook = isCut && runnable.getSheet().getBook() != this.sheet.getBook();
        SheetViewBase clipboardView = fromOtherBook ? this.createView(runnable.getView(), name) : null;
        // A cut within the same book gets a BookView step from forView; every other case, a copy
        // included, gets a TextView step. The steps are built before editPaste so their book
        // copies hold the state from before the paste.
        SheetChartRef pasteView = isCut && clipboardView == null && runnable.getSheet().getBook() == this.sheet.getBook() ? this.createReadOnlyView(this.context.getView2(), name) : this.createView(this.context.getView2(), name);
        if (pasteView != null) {
            pasteView.setListener(clipboardView);
        }
        CellRange cellRange = this.pasteRange;
        this.areaList.copyArea(0, cellRange);
        // When the range is resized to fit the clipboard, the selection is widened to match (set
        // anew, as setRanges does, since setRange adds an area).
        if (this.sheet.fitPasteRange(cellRange)) {
            this.areaList.clear();
            this.areaList.setRange(cellRange.getRow1(), cellRange.getCol1(), cellRange.getRow2(), cellRange.getCol2());
        }
        // editPaste takes rows before columns: row1, row2, col1, col2.
        this.sheet.editPaste(cellRange.getRow1(), cellRange.getRow2(), cellRange.getCol1(), cellRange.getCol2(), value);
        this.context.addUndo(pasteView);
    }

    public void pasteSpecial(short flags) throws AccessDeniedException, DataConflictException, InvalidArgumentException, SelectionException, F1Exception {
        // Same area check and range fitting as paste, but no undo step is made.
        if (this.areaList.getRangeCount() != 1) {
            throw new SelectionException(SelectionException.eOnlyOneArea);
        }
        CellRange cellRange = this.pasteRange;
        cellRange.set(this.areaList.getRange(0));
        if (this.sheet.fitPasteRange(cellRange)) {
            this.areaList.clear();
            this.areaList.setRange(cellRange.getRow1(), cellRange.getCol1(), cellRange.getRow2(), cellRange.getCol2());
        }
        this.sheet.editPasteSpecial(cellRange.getRow1(), cellRange.getRow2(), cellRange.getCol1(), cellRange.getCol2(), flags);
    }

    boolean isOnlyOneSheet() {
        // Returns false on reaching a second selected sheet, so zero or one selected sheet gives
        // true.
        this.captureContext();
        int selected = 0;
        for (int index = 0; index < this.selectionSet.sheets.length; ++index) {
            if (!this.selectionSet.isSheetSelected(index) || ++selected <= 1) continue;
            return false;
        }
        return true;
    }

    // Clearing and filling the selection; a fill or clear is set up (flags, range, mode) and then
    // done, and until then it is pending

    short clearFlags;
    int mode;
    boolean pending;
    /**
     * Hold the block and flags of the last setRange; pending is cleared by complete, cancel,
     * clearCells and copyRange.
     */
    CellRange pendingRange = new CellRange();
    short pendingFlags;

    /** The flags of what the next clear removes: 1 formats, 2 values, 4 merged areas, 8 links. */
    public void setClearFlags(short flags) {
        this.clearFlags = flags;
    }

    /** The block the next fill goes to; the fill is pending until it is done or cancelled. */
    public void setRange(int row1, int col1, int row2, int col2, short flags) {
        this.pendingRange.set(row1, col1, row2, col2);
        this.pendingFlags = flags;
        this.pending = true;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isPending() {
        return this.pending;
    }

    public boolean isActive() {
        return this.pending;
    }

    /** Ends the pending fill; with commit the selection is put on its range. */
    public void complete(boolean commit) {
        // The selection changes only when a fill is pending and commit is true; pending is cleared
        // either way.
        if (this.pending && commit) {
            this.captureContext();
            this.areaList.setRange(this.pendingRange.getRow1(), this.pendingRange.getCol1(), this.pendingRange.getRow2(), this.pendingRange.getCol2());
        }
        this.pending = false;
    }

    public void cancel() {
        this.pending = false;
    }

    /**
     * Clears the area on every selected sheet: kind 1 formats, 2 values, 3 both, with the extra
     * parts the clear flags name.
     */
    public void clearRange(AreaRef area, boolean update, short flags, short kind, boolean notify) throws F1Exception {
        this.clearCells(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol2(), update, flags, kind, notify);
    }

    public void clearCells(int row1, int col1, int row2, int col2, boolean update, short flags, short kind, boolean notify) throws F1Exception {
        // Only the low two bits of kind and bits 4 and 8 of the stored and passed flags are kept.
        // Example: kind 3, clearFlags 4 and flags 8 give 15; kind 2 with no flags gives 2.
        short what = (short)((kind & 3) | (this.clearFlags & 12) | (flags & 12));
        this.captureContext();
        while (this.nextSheet()) {
            // Access is checked per sheet before that sheet is cleared; a failure stops the loop
            // with the earlier sheets cleared and pending still set.
            this.sheet.checkAccess(row1, col1, row2, col2, (short)1);
            this.sheet.applyFormat(row1, col1, row2, col2, what);
        }
        this.pending = false;
    }

    /**
     * Copies the source block into the target block (repeated to fill it) on every selected
     * sheet; flags 0 copies all.
     */
    public void copyRange(CellRange target, CellRange source, short flags, boolean keep, short pasteFlags) throws F1Exception {
        this.captureContext();
        while (this.nextSheet()) {
            // Flags 0 become 3; otherwise only the low two bits are passed, so flags 6 copy with
            // 2. Source and target are on the same sheet.
            SheetImpl.copyBlock(this.sheet, source.getRow1(), source.getCol1(), source.getRow2(), source.getCol2(), this.sheet,
                    target.getRow1(), target.getCol1(), target.getRow2(), target.getCol2(), flags == 0 ? 3 : flags & 3, false);
        }
        this.pending = false;
    }

    public void copyRange(AreaRef target, CellRange source, short flags, boolean keep, short pasteFlags) throws F1Exception {
        this.copyRange((CellRange)target, source, flags, keep, pasteFlags);
    }

    /** Fills each area of the selection down from its first row. */
    public void fillDown() throws F1Exception {
        this.captureContext();
        // Example: an area over rows 2-5 copies row 2 into rows 3-5; single-row areas are skipped.
        // The context is re-read from the view after each area.
        for (int i = 0; i < this.areaList.getRangeCount(); i++) {
            AreaRef area = this.areaList.getRange(i);
            if (area.getRowCount() > 1)
                this.copyRange(new CellRange(area.getRow1() + 1, area.getCol1(), area.getRow2(), area.getCol2()),
                        new CellRange(area.getRow1(), area.getCol1(), area.getRow1(), area.getCol2()), (short)0, false, (short)0);
            this.captureContext();
        }
    }

    /** Fills each area of the selection right from its first column. */
    public void fillRight() throws F1Exception {
        this.captureContext();
        // Example: an area over columns 1-4 copies column 1 into columns 2-4; single-column areas
        // are skipped.
        for (int i = 0; i < this.areaList.getRangeCount(); i++) {
            AreaRef area = this.areaList.getRange(i);
            if (area.getColCount() > 1)
                this.copyRange(new CellRange(area.getRow1(), area.getCol1() + 1, area.getRow2(), area.getCol2()),
                        new CellRange(area.getRow1(), area.getCol1(), area.getRow2(), area.getCol1()), (short)0, false, (short)0);
            this.captureContext();
        }
    }

    /** Puts an array formula into the block of the current sheet of the view. */
    public void enterArrayFormula(View view, int row1, int col1, int row2, int col2, TextBuffer text) throws F1Exception {
        String formula = text.toString();
        // One leading equals sign is stripped, so =SUM(A1:B2) becomes SUM(A1:B2). Only the current
        // sheet of the given view changes, not the other selected sheets.
        if (formula.startsWith("="))
            formula = formula.substring(1);
        view.getCurrentSheet().setArrayFormula(row1, col1, row2, col2, formula);
    }

    /**
     * Before part of a block moves, the block must not cut through an array formula (the cells of
     * one array formula move together).
     */
    public void unlockSharedFormulas(CellRange range, short flags) throws DataConflictException {
        this.captureContext();
        // Throws at the first selected sheet whose allowsArea refuses the block; the sheets before
        // it are only checked, not changed.
        while (this.nextSheet()) {
            if (!this.sheet.allowsArea(new AreaRef(range.getRow1(), range.getCol1(), range.getRow2(), range.getCol2())))
                throw new DataConflictException(DataConflictException.ePartialArrayFormula);
        }
    }

    public void unlockSharedFormulas(AreaRef range, short flags) throws DataConflictException {
        this.unlockSharedFormulas((CellRange)range, flags);
    }
}
