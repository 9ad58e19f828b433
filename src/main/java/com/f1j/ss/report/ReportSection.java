package com.f1j.ss.report;

import com.quavivan.util.F1Exception;

/**
 * ReportSection applies the formats of its bands around the callbacks
 * of its listener.
 *
 */
public class ReportSection implements GroupListener {

    private final RangeName node;
    private final GroupListener listener;
    private CellFormatRange openFormats;
    private CellFormatRange closeFormats;

    /**
     * Create ReportSection.
     *
     * @param node
     * @param listener
     */
    public ReportSection(RangeName node, GroupListener listener) {
        this.node = node;
        // The section registers with its range name while still in the constructor, before the
        // listener has been assigned.
        this.node.register(this);
        this.listener = listener;
    }

    public void setBeginFormats(CellFormatRange formats) {
        this.openFormats = formats;
    }

    public void setRowBeginFormats(CellFormatRange formats) {
        // This writes the same field as setBeginFormats, so whichever call comes last wins.
        this.openFormats = formats;
    }

    public void setCloseFormats(CellFormatRange formats) {
        this.closeFormats = formats;
    }

    /**
     * @see com.f1j.ss.report.GroupListener#flush()
     */
    public void flush() throws F1Exception {
        // The listener's output comes first and the open formats are applied after it.
        listener.flush();
        if (openFormats != null) {
            openFormats.apply();
        }
    }

    /**
     * @see com.f1j.ss.report.GroupListener#finish()
     */
    public void finish() throws F1Exception {
        // The close formats are applied before the listener finishes, the opposite order to flush.
        if (closeFormats != null) {
            closeFormats.apply();
        }
        listener.finish();
    }

    /**
     * Attach this section to its range name.
     */
    public void attach() {
        node.attach(this);
    }
}
