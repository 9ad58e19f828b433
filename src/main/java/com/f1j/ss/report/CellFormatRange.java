/*
 * Captures a report band's template cells once, then copies them into the form's output sheet each
 * time apply runs. The constructor walks the band with a CellVisitor and builds one
 * CellFormatState per cell, plus a row format and hidden flag per row, and collects merged ranges.
 * apply moves the data range's output cursor row by row and writes the cloned cells. It tells each
 * state its output position, copies conditional and row formats, and then re-adds the merged
 * ranges shifted down to the rows just written.
 */
package com.f1j.ss.report;

import com.f1j.data.DataRangeImpl;
import com.f1j.data.DataRangeImpl.OutputCursor;
import com.f1j.data.RowFormatter;
import com.f1j.spreadsheet.AreaList;
import com.f1j.spreadsheet.AreaRef;
import com.f1j.spreadsheet.CellFormat;
import com.f1j.spreadsheet.CellRange;
import com.f1j.spreadsheet.CellRecord;
import com.f1j.spreadsheet.CellRecordArray;
import com.f1j.spreadsheet.ConditionalFormat;
import com.f1j.spreadsheet.FormatRun;
import com.f1j.spreadsheet.SheetImpl;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Obj;

import java.util.Collection;
import java.util.Map;

/**
 * A CellFormatRange.
 *
 */
public class CellFormatRange extends Obj {

    protected final ReportBand range;
    /**
     * Indexed by band row, then band column, and filled in visiting order, so each inner array
     * must hold exactly the band's column count.
     */
    protected final CellFormatState[][] cells;
    /**
     * Shared with every CellFormatState built here; each cloneCell advances it one column, so
     * apply and the states move it together.
     */
    protected final OutputCursor rangeIterator;
    /**
     * Merged ranges found during the walk, kept in template coordinates until apply shifts them.
     */
    protected final AreaList areas = new AreaList();
    private final FormatRun[] styles;
    /**
     * Per band row, whether the template row is hidden, as read in enterRow; passed to
     * RowFormatter.applyRow.
     */
    private final boolean[] mergeFlags;

    /**
     * CellFormatRange
     *
     * @param range
     * @param rowListeners
     * @param namedRanges
     */
    public CellFormatRange(ReportBand range, Map rowListeners, Map namedRanges) {
        this.range = range;
        cells = new CellFormatState[getRowCount()][];
        styles = new FormatRun[getRowCount()];
        mergeFlags = new boolean[getRowCount()];
        // The cursor must exist before buildCells runs, because every CellFormatState is given it.
        rangeIterator = createRangeIterator();
        buildCells(rowListeners, namedRanges);
    }

    private void buildCells(final Map rowListeners, final Map namedRanges) {
        range.accept(new CellVisitor() {

            // Starts at -1 so that the first enterRow pre-increments it to 0; enterRow must
            // precede the visitCell calls of its row.
            int row = -1;
            int column = 0;
            final DefinedNames names = range.getBandSheet().getForm().getDefinedNames();

            public boolean enterRow(int rowIndex) {
                column = 0;
                cells[++row] = new CellFormatState[columnCountOf(CellFormatRange.this)];
                stylesOf(CellFormatRange.this)[row] = styleOf(CellFormatRange.this, rowIndex);
                flagsOf(CellFormatRange.this)[row] = range.getBandSheet().getForm().getModel().isRowHidden(rowIndex);
                return true;
            }

            public boolean exitRow(int rowIndex) {
                return true;
            }

            public boolean visitCell(int cellRow, int cellColumn, CellRecord cell) {

                // A null cell skips the merge lookup and is kept as a plain, unmerged cell.
                CellRange area = cell != null ? cell.sheet.getMergedRange(cellRow, cellColumn) : null;
                if (area != null) {
                    areas.add(area);
                }
                // only the top left cell of a merged area keeps its content
                boolean topLeft = area == null || (cellRow == area.getRow1() && cellColumn == area.getCol1());
                CellFormatState state = cells[row][column++] =
                        new CellFormatState(cellRow, cellColumn, topLeft ? cell : null, rangeIterator);
                // Row listeners are found by the cell's reference text from getKey, and the whole
                // map also goes in as the detail cells that spanFormula searches.
                state.setRowListeners((Collection) rowListeners.get(state.getKey()));
                state.setDetailCells(rowListeners);
                // Each defined name covering the template cell gets a holder shared through
                // namedRanges, so this cell's output positions are added to that name's selection.
                state.setNamedRanges(getOrCreateNamed(sheetOf(
                        CellFormatRange.this),
                        names.getNamesAt(cellRow, cellColumn),
                        namedRanges));
                return true;
            }
        });
    }

    private int getColumnCount() {
        return range.getColumnCount();
    }

    private int getRowCount() {
        return range.getRowCount();
    }

    /**
     * Apply the formats in this object.
     *
     * @throws F1Exception
     */
    public void apply() throws F1Exception {
        // A band without a range writes nothing and leaves the cursor untouched.
        if (range.hasRange()) {
            int rows = getRowCount();
            int columns = getColumnCount();
            rangeIterator.beginRows(rows);
            SheetImpl sheet = getOutputSheet();

            int column = rangeIterator.getOrigin().getColumn();
            for (int row = 0; row < rows; row++) {
                rangeIterator.nextRow();
                int cellRow = rangeIterator.getRow();
                CellRecordArray rowArray = sheet.ensureRowCells(cellRow);
                // The row is given a slot at the cursor's origin column before any of this band's
                // cells go in.
                rowArray.ensureCellSlot(column);
                for (int cellColumn = 0; cellColumn < columns; cellColumn++) {
                    CellFormatState cellFormat = cells[row][cellColumn];
                    // cloneCell advances the cursor one column, so getColumn must be read after it
                    // to get this cell's slot.
                    CellRecord cell = cellFormat.cloneCell();
                    int slot = rangeIterator.getColumn();
                    // Clearing first lets a template blank overwrite whatever an earlier pass left
                    // in that slot.
                    rowArray.clearCell(slot);
                    if (cell != null) {
                        // a new row holds no slot for the band's later columns yet
                        rowArray.ensureCellSlot(slot);
                        rowArray.setCell(slot, cell);
                    }

                    // Listeners are told the output position even when the clone is null, so their
                    // selections include blank cells.
                    cellFormat.moveTo(cellRow, slot);
                    ConditionalFormat[] conditionals = cellFormat.formatsFor(sheet);
                    if (conditionals != null) {
                        sheet.setConditionalFormats(conditionals, cellRow, slot);
                    }
                }
                RowFormatter.applyRow(getOutputSheet(), cellRow, styles[row], mergeFlags[row]);
            }
            for (int index = 0; index < areas.size(); index++) {
                CellRange actual = new CellRange();
                areas.copyArea(index, actual);
                // Shifts rows from template to output; e.g. a band at template rows 5 to 7 (rows
                // 3) ending at output row 12 gives 12 - 2 - 5 = 5, moving a merge at row 6 to 11.
                // Columns stay as in the template.
                actual.offset(
                        rangeIterator.getRow() - (rows - 1) - range.getArea().getRow1(),
                        0);
                sheet.addMergedArea(actual.getRow1(), actual.getCol1(), actual.getRow2(), actual.getCol2());
            }
        }
    }

    private OutputCursor createRangeIterator() {
        return ((DataRangeImpl) range.getBandSheet().getForm().getDataRange()).getOutputCursor();
    }

    private SheetImpl getOutputSheet() {
        return (SheetImpl) range.getBandSheet().getForm().getDataRange().getSheet();
    }

    private FormatRun getStyleAt(int row) {
        return range.getBandSheet().getForm().getRowFormat(row);
    }

    /**
     * Static accessors through which the visitor in buildCells reaches this instance's private
     * members.
     */
    static int columnCountOf(CellFormatRange formatRange) {
        return formatRange.getColumnCount();
    }

    static FormatRun[] stylesOf(CellFormatRange formatRange) {
        return formatRange.styles;
    }

    static FormatRun styleOf(CellFormatRange formatRange, int rowIndex) {
        return formatRange.getStyleAt(rowIndex);
    }

    static boolean[] flagsOf(CellFormatRange formatRange) {
        return formatRange.mergeFlags;
    }

    static SheetImpl sheetOf(CellFormatRange formatRange) {
        return formatRange.getOutputSheet();
    }

    static ReportSelectionHolder[] getOrCreateNamed(SheetImpl sheet, String[] names, Map map) {
        return resolveNames(sheet, names, map);
    }

    /**
     * Returns null when names is null or empty, else one holder per name, taken from map or
     * created for the output sheet and stored there. Later cells and bands with the same name
     * therefore share it, and repeated names resolve to one holder.
     */
    private static ReportSelectionHolder[] resolveNames(SheetImpl sheet, String[] names, Map map) {
        ReportSelectionHolder[] result = null;
        int count = names == null ? 0 : names.length;
        for (int nx = 0; nx < count; nx++) {
            String name = names[nx];
            ReportSelectionHolder holder = (ReportSelectionHolder) map.get(name);
            if (holder == null) {
                map.put(name, (holder = new ReportSelectionHolder(sheet)));
            }
            if (result == null) {
                result = new ReportSelectionHolder[count];
            }
            result[nx] = holder;
        }
        return result;
    }
}
