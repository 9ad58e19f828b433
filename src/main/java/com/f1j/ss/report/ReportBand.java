/*
 * Models one named band of rows inside a report's band set. It tracks the band's cells through a
 * sheet anchor and keeps a separate stored range for file reading and writing. Row count changes
 * go through insertRows and deleteRows, which edit the sheet inside the container's
 * beginEdit/endEdit pair, shift later bands with offsetBands and then update the query data range.
 * normalizeRange pushes the stored range into the anchor and copyRangeFromAnchor pulls it back, so
 * the two can differ between those calls. Copying and undo go through BandCopyState, which rebinds
 * the range name by band name.
 */
package com.f1j.ss.report;

import com.f1j.data.DataConflictError;
import com.f1j.data.DataRange;
import com.f1j.data.DataRangeImpl;
import com.f1j.spreadsheet.BiffSheetReader;
import com.f1j.spreadsheet.BookCopyOptions;
import com.f1j.spreadsheet.CellAnchor;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.Constants;
import com.f1j.spreadsheet.DataConflictException;
import com.f1j.spreadsheet.DrawingAnchor;
import com.f1j.spreadsheet.GridRef;
import com.f1j.spreadsheet.RecordWriter;
import com.f1j.spreadsheet.SheetChange;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.F1Exception;
import com.quavivan.util.InvalidFileException;
import com.quavivan.util.Obj;

import java.io.IOException;

public class ReportBand extends Obj implements Constants {
    private RangeName rangeName;
    private ReportBandSet container;
    private CellAnchor anchor;
    /**
     * Stored range, filled by the reading constructor and written by writeBand; getBandRange and
     * the row and column queries read the anchor's range instead.
     */
    private CellRange range;
    private final BandAnchorType[] flagTypes;
    private final BandCopyState copyState;

    ReportBand(RangeName rangeName, ReportBandSet container) {
        this.flagTypes = new BandAnchorType[]{new BandAnchorType(1073741916), new BandAnchorType(1073741917), new BandAnchorType(1073741918)};
        this.range = new CellRange(0, 0, 0, 0);
        this.copyState = new BandCopyState();
        this.rangeName = rangeName;
        this.container = container;
        // getSheet reads the container, so the container must be assigned before this line; the
        // anchor starts empty, with rows 0 to -1.
        this.anchor = new BandAnchor(this.getSheet());
    }

    ReportBand(RangeName rangeName, ReportBandSet container, BiffSheetReader reader) throws InvalidFileException, IOException {
        this.flagTypes = new BandAnchorType[]{new BandAnchorType(1073741916), new BandAnchorType(1073741917), new BandAnchorType(1073741918)};
        this.range = new CellRange(0, 0, 0, 0);
        this.copyState = new BandCopyState();
        this.container = container;
        // The leading int and string are read and dropped, matching the placeholders writeBand
        // writes; the four ints that follow are row1, col1, row2 and col2, in that order.
        reader.readInt();
        reader.readString();
        this.rangeName = rangeName;
        this.range.setRow1(reader.readInt());
        this.range.setCol1(reader.readInt());
        this.range.setRow2(reader.readInt());
        this.range.setCol2(reader.readInt());
        this.anchor = new BandAnchor(this.getSheet(), this.range);
    }

    public void copy(Copyable source, CopyInfo info) {
        super.copy(source, info);
        ReportBand band = (ReportBand) source;
        // Runs before the anchor copy: on an undo rollback it may replace this.anchor with the one
        // saved earlier, and the copy then targets that anchor.
        this.copyState.copyFrom(band, info);
        this.anchor.copy(band.anchor, info);
    }

    public int compare(Copyable other) {
        // Identity only: 0 for the same object, 1 for any other, never negative.
        return other == this ? 0 : 1;
    }

    void normalizeRange() {
        // Only a non-empty range with positive row and column counts is pushed; otherwise the
        // anchor keeps its current range.
        if (isValidRange(this.range)) {
            this.applyRange(this.range);
        }

    }

    void copyRangeFromAnchor() {
        this.range.set(this.getBandRange());
    }

    protected CellAnchor getAnchor() {
        return this.anchor;
    }

    public int getRowCount() {
        // An empty range reports 0 rows explicitly; the column count below has no such check.
        return this.getBandRange().isEmpty() ? 0 : this.getBandRange().getRowCount();
    }

    public int getColumnCount() {
        return this.getBandRange().getColCount();
    }

    public RangeName getRangeName() {
        return this.rangeName;
    }

    public String getBandName() {
        return this.rangeName.getName().toString();
    }

    /**
     * The band's cells as a grid reference.
     */
    public GridRef getArea() {
        CellRange bandRange = this.getBandRange();
        return new GridRef(bandRange.getRow1(), bandRange.getCol1(), bandRange.getRow2(), bandRange.getCol2());
    }

    public final CellRange getBandRange() {
        return this.getAnchor().getRange();
    }

    public final SheetImpl getSheet() {
        return this.container.getSheet();
    }

    public boolean containsCell(int row, int col) {
        // Tests the single cell as a one-by-one range; false whenever the band has no valid range.
        return this.hasRange() && this.getBandRange().intersects(row, col, row, col);
    }

    public boolean intersects(int row1, int col1, int row2, int col2) {
        return this.hasRange() && this.getBandRange().intersects(row1, col1, row2, col2);
    }

    private static boolean isValidRange(CellRange cellRange) {
        return !cellRange.isEmpty() && cellRange.getRowCount() > 0 && cellRange.getColCount() > 0;
    }

    private boolean isAnchorLocked() {
        return this.anchor.isRegistered();
    }

    public boolean hasRange() {
        return isValidRange(this.getBandRange());
    }

    private BandState getBandState() {
        return this.container.getBandState(this);
    }

    public void resizeAnchor(int rows, int cols) {
        if (this.hasRange()) {
            this.getAnchor().resize(rows, cols);
        }

    }

    public void setRangeBounds(int row1, int col1, int row2, int col2) {
        this.applyRange(new CellRange(row1, col1, row2, col2));
    }

    public void applyRange(CellRange cellRange) {
        this.getAnchor().setRange(cellRange);
    }

    public void setAnchorVisible(boolean flag) {
        // Registers only a band that has cells and is not already registered; flag is passed
        // through to register.
        if (this.hasRange() && !this.isAnchorLocked()) {
            this.getAnchor().register(this.getSheet(), flag);
        }

    }

    public void setAnchorLocked(boolean flag) {
        // Unregisters only when the anchor is registered, so repeated calls do nothing.
        if (this.isAnchorLocked()) {
            this.getAnchor().unregister(this.getSheet(), flag);
        }

    }

    public void setExists(boolean exists) {
        try {
            // Only a change of existence acts: true grows an empty band to one row, false deletes
            // all its rows.
            if (exists != this.hasRange()) {
                this.setRowCount(exists ? 1 : 0);
            }
        } catch (Exception e) {
        }

    }

    public void setRowCount(int rowCount) throws F1Exception {
        int current = this.getRowCount();
        // Example: 3 rows to 5 inserts 2, and 3 to 1 deletes 2; equal counts skip both the sheet
        // edit and the notification.
        if (rowCount != current) {
            if (rowCount > current) {
                this.insertRows(rowCount - current);
            } else {
                this.deleteRows(current - rowCount);
            }

            // Listeners of the query source hear of the new data range only after the rows have
            // changed.
            QuerySource source = this.getBandSheet().getQuerySource();
            source.getNotifier().dataRangeChanged(source.getDataRange());
        }

    }

    void insertRows(int count) throws F1Exception {
        if (count > 0) {
            try {
                SheetImpl sheet = this.getSheet();
                ReportBand previous = this.container.getPreviousBand(this);
                ReportBand next = this.container.getNextBand(this);
                boolean exists = this.hasRange();
                // endEdit runs before beginEdit; the endEdit in the finally block closes the edit
                // begun here.
                this.container.endEdit();
                this.container.beginEdit();
                CellRange baseRange;
                int firstRow;
                // The new rows go below an existing band; failing that, at the next band's first
                // row; then below the previous band; then at the data range's first row. The
                // chosen range also supplies the columns.
                if (exists) {
                    baseRange = this.getBandRange();
                    firstRow = baseRange.getRow2() + 1;
                } else if (next != null) {
                    baseRange = next.getBandRange();
                    firstRow = baseRange.getRow1();
                } else if (previous != null) {
                    baseRange = previous.getBandRange();
                    firstRow = baseRange.getRow2() + 1;
                } else {
                    baseRange = this.container.getQuerySource().getDataRange().getRange();
                    firstRow = baseRange.getRow1();
                }

                int lastRow = firstRow + count - 1;
                int firstCol = baseRange.getCol1();
                int lastCol = baseRange.getCol2();
                // Flag bits: 32 when the band exists, 16 when it is empty with no previous band, 0
                // otherwise, always ORed with 0x40, so an existing band gives 0x60.
                short flags = (short) ((exists ? 32 : (previous == null ? 16 : 0)) | 0x40);

                try {
                    DataRangeImpl.validateInsert(sheet, firstRow, firstCol, lastRow, lastCol, 2, flags, true);
                } catch (DataConflictException e) {
                    this.checkRowConflicts(firstRow - 1);
                    DataRangeImpl.validateInsert(sheet, firstRow, firstCol, lastRow, lastCol, 3, flags, true);
                }

                sheet.insertRange(firstRow, firstCol, lastRow, lastCol, false, (short) 0, (short) 3, false, false, false, false);
                if (exists) {
                    // An existing band keeps its top row and grows downward: rows 5 to 7 plus 2
                    // inserts rows 8 to 9, and the band becomes 5 to 9. An empty band becomes just
                    // the inserted rows.
                    firstRow = baseRange.getRow1();
                }

                this.setRangeBounds(firstRow, baseRange.getCol1(), lastRow, baseRange.getCol2());
                if (next != null) {
                    // Bands from next onward are offset down by the inserted count.
                    this.container.offsetBands(next, count, 0);
                }
            } finally {
                this.container.endEdit();
                // Runs even when the insert fails, after the edit is ended.
                this.container.getQuerySource().getDataRange().update();
            }

        }
    }

    private void checkRowConflicts(int row) throws DataConflictError {
        // Covers columns 0 to 32767 of the single row.
        CellRange rowRange = new CellRange(row, 0, row, 32767);
        DataRange dataRange = this.container.getQuerySource().getDataRange();
        DataRange[] ranges = dataRange.getSheet().getDataRangeCollection().get();

        for (int i = 0; i < ranges.length; ++i) {
            DataRange other = ranges[i];
            if (other != dataRange) {
                CellRange otherRange = other.getRange();
                // Another data range conflicts when it touches the row and reaches below it: for
                // row 7, rows 3 to 10 throws and rows 3 to 7 does not. The query's own data range
                // is skipped.
                if (otherRange.intersects(rowRange) && otherRange.getRow2() > row) {
                    throw new DataConflictError(DataConflictError.secondaryConflictType);
                }
            }
        }

    }

    void deleteRows(int count) throws F1Exception {
        // Asking for more rows than the band has deletes them all.
        if (count > this.getRowCount()) {
            count = this.getRowCount();
        }

        if (count > 0) {
            this.container.beginEdit();

            try {
                SheetImpl sheet = this.getSheet();
                CellRange bandRange = this.getBandRange();
                // Cells in the band's columns, from the row after the band down to the given row
                // bound, shift up by count rows.
                sheet.shiftCells(bandRange.getRow2() + 1, bandRange.getCol1(), 1073741823, bandRange.getCol2(), -count, 0, false, true, true, 1);
                sheet.refresh();
                // Removing every row leaves an empty range at the band's old top-left corner,
                // through resetRange.
                if (count == bandRange.getRowCount()) {
                    this.resetRange();
                }

                ReportBand next = this.container.getNextBand(this);
                if (next != null) {
                    this.container.offsetBands(next, -count, 0);
                }
            } finally {
                this.container.endEdit();
                this.container.getQuerySource().getDataRange().update();
            }

        }
    }

    private void resetRange() {
        CellRange bandRange = this.getBandRange();
        // Setting row2 to row1 - 1 and col2 to col1 - 1 empties the range but keeps its corner: a
        // band at row 5, column 2 becomes (5, 2, 4, 1).
        this.setRangeBounds(bandRange.getRow1(), bandRange.getCol1(), bandRange.getRow1() - 1, bandRange.getCol1() - 1);
    }

    void writeBand(RecordWriter writer) throws Exception {
        // Writes the stored range, not the anchor's, so copyRangeFromAnchor decides what is saved;
        // the layout matches the reading constructor.
        writer.writeInt(0);
        writer.writeString("");
        writer.writeInt(this.range.getRow1());
        writer.writeInt(this.range.getCol1());
        writer.writeInt(this.range.getRow2());
        writer.writeInt(this.range.getCol2());
    }

    public boolean accept(CellVisitor visitor) {
        // An empty band visits nothing and reports true.
        if (!this.hasRange()) {
            return true;
        } else {
            QuerySource source = this.getBandSheet().getQuerySource();
            // Cells come either from the band's own sheet or from the query source's sheet, as
            // usesBandSheet selects.
            SheetImpl sheet = source.usesBandSheet() ? this.getSheet() : source.getSheet();
            SheetCellIterator iterator = new SheetCellIterator(sheet, this.getBandRange());
            return iterator.forEachCell(visitor);
        }
    }

    public boolean isMultiBand() {
        return this.getBandState() == BandState.MULTI;
    }

    public boolean hasName(String name) {
        // Case-insensitive; a null name never matches.
        return name != null && this.getRangeName().getName().equalsIgnoreCase(name);
    }

    public ReportBandSet getBandSheet() {
        return this.container;
    }

    private class BandAnchorType {
        final int code;

        BandAnchorType(int code) {
            this.code = code;
        }
    }

    private class BandCopyState {
        String name;
        CellAnchor anchor;

        void copyFrom(ReportBand source, CopyInfo info) {
            // A normal copy rebinds the range name by the source band's name in this band's query
            // source, and an undo save also records the source's name and anchor in this band's
            // copy state. A rollback instead restores both from the source's saved state.
            if (!info.isUndoRollback()) {
                ReportBand.this.rangeName = this.lookupRangeName(source.getBandName());
                if (info.isUndoSave()) {
                    this.saveState(source);
                }
            } else {
                this.restoreState(source);
            }

        }

        private void saveState(ReportBand source) {
            copyState.name = source.getBandName();
            copyState.anchor = source.anchor;
        }

        private void restoreState(ReportBand source) {
            ReportBand.this.rangeName = this.lookupRangeName(source.copyState.name);
            ReportBand.this.anchor = source.copyState.anchor;
        }

        private RangeName lookupRangeName(String name) {
            return ReportBand.this.container.getQuerySource().getRangeNames().lookup(name);
        }
    }

    private class BandAnchor extends CellAnchor {
        private BandAnchor(SheetImpl sheet) {
            // Rows 0 to -1 give an empty range until setRange supplies real bounds.
            this(sheet, 0, 0, -1, -1);
        }

        private BandAnchor(SheetImpl sheet, int row1, int col1, int row2, int col2) {
            super(sheet, row1, col1, row2, col2, DrawingAnchor.DEFAULT, 208);
        }

        private BandAnchor(SheetImpl sheet, CellRange cellRange) {
            this(sheet, cellRange.getRow1(), cellRange.getCol1(), cellRange.getRow2(), cellRange.getCol2());
        }

        public void move(int row1, int col1, int row2, int col2) throws DataConflictException {
            // Band anchors cannot be moved directly; every move is refused.
            throw new DataConflictException();
        }

        public void checkChange(SheetChange change) throws DataConflictException {
            // A change is allowed when it reports isFirst or isSecond, or when its area lies
            // wholly inside the query's data range; any other change is refused.
            if (!change.isFirst() && !change.isSecond() && !this.overlapsDataRange(change.getRow1(), change.getCol1(), change.getRow2(), change.getCol2())) {
                throw new DataConflictException();
            }
        }

        private boolean overlapsDataRange(int row1, int col1, int row2, int col2) {
            DataRangeImpl dataRange = ReportBand.this.getBandSheet().getQuerySource().getDataRangeImpl();
            // This is a containment test, not an overlap test: the whole changed area must fit
            // within the data range.
            return new CellRange(row1, col1, row2, col2).isWithin(dataRange.getRange());
        }

        protected void release() {
            super.release();
        }

        public DrawingAnchor getClonedAnchor(CopyInfo info) {
            BookCopyOptions copyInfo = (BookCopyOptions) info;
            String name = ReportBand.this.container.getQuerySource().getDataRange().getName();
            // Resolves the matching band on the copy's target sheet: first the report range
            // registered under this query's data range name, then that range's band with the same
            // name and state, and returns that band's anchor.
            return ((ReportRange) copyInfo.getTargetSheet().getDataRangeCollection().find(name)).getDefinition().getBands().findBand(ReportBand.this.getBandName(), ReportBand.this.getBandState()).getAnchor();
        }
    }
}
