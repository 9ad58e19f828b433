/*
 * Writes query rows into a DataRange by mapping each adapter callback onto the matching DataRange
 * call. startMetaData declares one labelled field per non-skipped query field, in the same order
 * writeRow emits cells, so headers and cells line up. The started2 flag records whether startRange
 * has been issued, which lets endRange keep startRange and endRange paired even when no row ever
 * arrived.
 */
package com.f1j.data.adapter;

import com.f1j.data.DataRange;
import com.f1j.data.query.QueryMetaData;
import com.quavivan.util.F1Exception;
import com.quavivan.util.F1NumberFormatException;

public class RangeWriter extends QueryRowAdapter {

    /**
     * True from startRows until endRange finishes.
     */
    private boolean started2 = false;
    private final DataRange range;

    public RangeWriter(DataRange range) {
        super(range.getQuery().getGroup());
        this.range = range;
    }

    protected void startRows() throws F1Exception {
        range.startRange();
        started2 = true;
        super.startRows();
    }

    public void startMetaData(QueryMetaData meta) throws F1Exception {
        // Called first so the cell writer exists before the range's field descriptions are
        // written.
        super.startMetaData(meta);
        range.startMetaData();
        for (int i=0; i<meta.getFieldCount(); i++) {
            // fields of this type get no column
            if (meta.getFieldType(i)!=QueryMetaData.kTypeSkip) {
                range.startFieldInfo();
                range.setFieldLabel(meta.getFieldName(i));
                range.endFieldInfo();
            }
        }
        range.endMetaData();
    }

    protected void startRow() throws F1Exception {
        range.startRow();
    }

    protected void startCell() throws F1Exception {
        range.startCell();
    }

    protected void writeCell(String text) throws F1Exception {
        range.setCell(text);
    }

    protected void writeCellText(String noMarkup) throws F1Exception {
        range.setCellAsText(noMarkup);
    }

    protected void writeNumber(double value) throws F1Exception {
        range.setCell(value);
    }

    protected void writeBoolean(boolean value) throws F1Exception {
        range.setCell(value);
    }

    protected void endMetaData() throws F1Exception {
    }

    protected void endCell() throws F1Exception {
        range.endCell();
    }

    protected void endRow() throws F1Exception {
        range.endRow();
    }

    protected void endRange() throws F1Exception, F1NumberFormatException {
        // With an empty result onRow never runs, so startRows never started the range; it is
        // started here so endRange always follows a startRange.
        if (!started2) {
            range.startRange();
        }
        range.endRange();
        started2 = false;
    }
}
