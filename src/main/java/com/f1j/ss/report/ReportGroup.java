package com.f1j.ss.report;

import com.f1j.data.query.EmptyQueryCursor;
import com.f1j.data.query.QueryRow2;
import com.f1j.data.query.RowListener;
import com.f1j.data.query.RowListenerSupport;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;

/**
 * Attaches to a ReportNode and creates grouped structures under it
 * that 'fire' report sections.
 *
 */
public class ReportGroup implements RowListener {

    private final GroupTrigger changeDetector;
    private final ReportNode getSink;
    private final ReportNode sourceInfo;
    private final ReportGroup child;
    private final RowBuffer rowBuffer;

    /**
     * Creates a ReportGroup that supplies rows from 'rows' to 'listener'.
     *
     * @param rows the row source to be grouped.
     * @param listener the listener for grouped rows.
     * @param group Collator for trigger detection.
     */
    public ReportGroup(Group group, ReportNode rows, RowListener listener) {
        this(group, rows);
        setListener(listener);
    }

    private ReportGroup(Group group, ReportNode trigger) {
        this(group, trigger, new RowBuffer());
    }

    private ReportGroup(Group group, ReportNode trigger, RowBuffer buffer) {
        getSink = trigger;
        sourceInfo = trigger.getSource();
        ReportNode nextTrigger = trigger.getNext();
        rowBuffer = buffer;
        // The buffer is attached to the node before the child groups are built, so nodes are
        // attached from outer to inner.
        trigger.attach(rowBuffer);
        changeDetector = createDetector(group, getSink);
        // Every node in the getNext() chain gets its own ReportGroup, and all of them share this
        // one RowBuffer, so the whole chain fires a single sink.
        child = nextTrigger != null ? new ReportGroup(group, nextTrigger, rowBuffer) : null;
    }

    /**
     * The sink that receives the buffered rows when they are flushed.
     */
    private RowListenerSupport sink() {
        return RowBuffer.getSink(rowBuffer);
    }

    private static GroupTrigger createDetector(Group group, ReportNode trigger) {
        // An every-row node fires on each row and a single-group node fires once; any other node
        // needs group info whose key names the grouping column.
        GroupTrigger detector = trigger.isEveryRow()
                ? GroupTrigger.forEveryRow()
                : trigger.isSingleGroup() ? GroupTrigger.forSingleGroup() : GroupTrigger.forKey(group, (trigger.getGroupInfo()).getKeyName());
        return detector;
    }

    /**
     * Add a listener for the rows that pass through this group.
     *
     * @param listener the listener to be added.
     */
    public void setListener(RowListener listener) {
        sink().addListener(listener);
    }

    private ReportGroup getChild() {
        return child;
    }

    /**
     * @see com.f1j.data.query.RowListener#onRow(QueryRow2)
     */
    public void onRow(QueryRow2 row) throws F1Exception {
        // The row is buffered before the group test, so the flush that a new group sets off sees
        // the current row.
        rowBuffer.onRow(row);
        if (changeDetector.isNewGroup(row)) {
            // A new outer group resets every inner detector, so inner groups restart even when
            // their own key is unchanged.
            finishGroups();
            getSink.visit(rowBuffer);
        }
        if (getChild() != null) {
            // Rows go down the child chain one level at a time, so each nested level runs its own
            // test.
            getChild().onRow(row);
        }
    }

    /**
     * @see com.f1j.data.query.RowListener#onClose()
     */
    public void onClose() throws F1Exception {
        // The open groups are closed first, while the fields still hold the last row; the sink is
        // closed once, before visitBack runs, and then each node in the chain visits the shared
        // buffer from outer to inner.
        getSink.visitBack(rowBuffer);
        rowBuffer.onClose();
        ReportGroup group = this;
        while (group != null) {
            group.getSink.visitBack(group.rowBuffer);
            group = group.getChild();
        }
    }

    /**
     * Only descendants are reset; this group's own detector keeps its last key.
     */
    private void finishGroups() {
        ReportGroup group = getChild();
        while (group != null) {
            group.changeDetector.reset();
            group = group.getChild();
        }
    }

    /**
     * Holds only the latest row; a later onRow replaces a row that was never flushed.
     */
    private static class RowBuffer implements RowListener, GroupListener {

        private final RowListenerSupport sink;
        private QueryRow2 currentRow;

        public void flush() throws F1Exception {
            // A second flush with no new row fires nothing, because currentRow is cleared after
            // each fire.
            if (currentRow != null) {
                sink.fireRow(currentRow);
                currentRow = null;
            }
        }

        public void finish() {
        }

        private RowBuffer() {
            sink = new RowListenerSupport(new EmptyQueryCursor(null));
        }

        public void onRow(QueryRow2 row) {
            currentRow = row;
        }

        public void onClose() throws F1Exception {
            sink.fireClose();
        }

        static RowListenerSupport getSink(RowBuffer buffer) {
            return buffer.sink;
        }
    }
}
