/*
 * Turns query rows into an ordered series of row and cell callbacks that subclasses implement. The
 * first row after construction, or after onClose, triggers startRows and then startMetaData, which
 * builds the RowSourceAdapter used to format non-null values. Each later row only gets startRow
 * followed by writeRow. onClose clears the started flag so the next row opens a new run, then
 * calls endMetaData and endRange. Any exception from these steps is passed to
 * F1Exception.throwF1Exception.
 */
package com.f1j.data.adapter;

import com.f1j.data.query.MapperMetaData;
import com.f1j.data.query.QueryMetaData;
import com.f1j.data.query.QueryRow2;
import com.f1j.data.query.QueryValue2;
import com.f1j.data.query.RowListener;
import com.quavivan.util.F1Exception;
import com.quavivan.util.F1NumberFormatException;
import com.quavivan.util.Group;

public abstract class QueryRowAdapter implements RowListener {

    protected final Group group;
    /**
     * Null until startMetaData runs, and writeRow dereferences it for every non-null value, so
     * startMetaData must run before any row is written; onRow ensures this on the first row.
     */
    private RowSourceAdapter cellWriter;
    private boolean started;

    public QueryRowAdapter(Group group) {
        this.group = group;
    }

    public void onRow(QueryRow2 row2) throws F1Exception {

        try {
            // Only the first row's metadata builds the cell writer; later rows' metadata drives
            // just the field loop in writeRow.
            if (!started) {
                startRows();
                startMetaData(row2.getMetaData());
                started = true;
            }
            startRow();
            writeRow(row2);
        } catch (Exception ex) {
            F1Exception.throwF1Exception(ex);
        }
    }

    protected void writeRow(QueryRow2 row2) throws F1Exception {
        final QueryMetaData meta = row2.getMetaData();
        int fieldCount = meta.getFieldCount();
        for (int i = 0; i < fieldCount; i++) {
            final int type = meta.getFieldType(i);
            // fields of this type produce no cell
            if (type != QueryMetaData.kTypeSkip) {
                startCell();
                final QueryValue2 top = row2.getValue(i);
                // Null values bypass cellWriter and reach the subclass as writeCell(null),
                // whatever the field's type.
                if(top.isNull()) {
                    writeCell((String) null);
                } else {
                    // The target built in startMetaData routes these values to writeCell,
                    // writeCellText, writeNumber or writeBoolean.
                    cellWriter.emitRow(type, top, i);
                }
                endCell();
            }
        }
        endRow();
    }

    public void onClose() throws F1Exception {
        // Cleared before the end callbacks, so a failure in endMetaData or endRange still lets the
        // next onRow start a fresh run.
        started = false;
        try {
            endMetaData();
            endRange();
        } catch (Exception e) {
            F1Exception.throwF1Exception(e);
        }
    }

    protected void startRows() throws F1Exception {
    }

    protected abstract void startRow() throws F1Exception;

    protected abstract void startCell() throws F1Exception;

    protected abstract void writeCell(String text) throws F1Exception;

    protected abstract void writeCellText(String text) throws F1Exception;

    protected abstract void writeNumber(double value) throws F1Exception;

    protected abstract void writeBoolean(boolean value) throws F1Exception;

    protected abstract void endCell() throws F1Exception;

    protected abstract void endRow() throws F1Exception;

    public void startMetaData(QueryMetaData meta) throws F1Exception {
        // The anonymous target captures meta, so its text-field decisions follow the metadata
        // passed here until the next startMetaData.
        cellWriter = new RowSourceAdapter(group, new QueryRowTarget() {
            
            private final MapperMetaData mapper;
            private int fieldIndex;
            {
                mapper = meta.isMapper() ? (MapperMetaData) meta : null;
            }

            public void onField(int c) {
                fieldIndex = c;
            }

            public void onString(String text) throws F1Exception {
                // fieldIndex holds the value from the last onField call (0 before any call); a
                // mapper's text fields go to writeCellText, all other strings to writeCell.
                if (mapper != null && mapper.isTextField(fieldIndex)) {
                    writeCellText(text);
                } else {
                    writeCell(text);
                }
            }

            public void onNumber(double value) throws F1Exception {
                writeNumber(value);
            }

            public void onBoolean(boolean value) throws F1Exception {
                writeBoolean(value);
            }
        });
    }

    protected abstract void endMetaData() throws F1Exception;

    protected abstract void endRange() throws F1Exception, F1NumberFormatException;
}
