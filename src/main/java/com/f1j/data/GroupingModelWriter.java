/*
 * Serializes a GroupingModelInfo through a ModelOutput as a flat run of records: a grouping
 * header, then one record per group, each followed at once by that group's sort record, then a
 * detail-sorting header followed by one record per detail sort key. Every record is framed as
 * writeRecordId, beginRecord, fields, endRecord, so any reader has to take them back in exactly
 * this order.
 */
package com.f1j.data;

import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.SortingModelInfo;
import com.f1j.spreadsheet.ModelOutput;
import com.quavivan.util.Obj;

public class GroupingModelWriter extends Obj {

    public GroupingModelWriter(final ModelOutput writer) {
        this.writer = writer;
    }

    public void write(final GroupingModelInfo gmi) throws Exception {
        this.writer.writeRecordId(63447);

        final int count = gmi.getGroupCount();

        // The header record is opened and closed with no fields; the group count is only used to
        // drive the loop and is not stored in it.
        this.writer.beginRecord(2);
        this.writer.endRecord();

        for (int i = 0; i < count; i++) {
            writeGroup(gmi.getGroupInfo(i));
        }

        // Detail sorting is written after every group, so its header record always comes last in
        // the sequence.
        writeSorting(gmi.getDetailSortingModelInfo());
    }

    private void writeGroup(final GroupingModelInfo.GroupInfo group) throws Exception {
        this.writer.writeRecordId(63446);

        this.writer.beginRecord(2);
        this.writer.writeString(group.getName());
        this.writer.writeString(group.getKeyName());
        this.writer.endRecord();

        writeSortInfo(group.getSortInfo());
    }

    private void writeSorting(final SortingModelInfo smi) throws Exception {
        this.writer.writeRecordId(63445);

        final int count = smi.getSortCount();

        this.writer.beginRecord(2);
        this.writer.endRecord();

        for (int i = 0; i < count; i++) {
            writeSortInfo(smi.getSortInfo(i));
        }
    }

    private void writeSortInfo(final SortingModelInfo.SortInfo sortInfo) throws Exception {
        this.writer.writeRecordId(63444);

        this.writer.beginRecord(2);
        this.writer.writeString(sortInfo.getKey());
        // The sort type is stored as its numeric index rather than as text.
        this.writer.writeInt(sortInfo.getSortType().getIndex());
        this.writer.endRecord();
    }

    private ModelOutput writer;
}
