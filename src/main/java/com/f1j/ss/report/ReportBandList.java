/*
 * A typed array of report bands whose copy does nothing.
 */
package com.f1j.ss.report;

import com.quavivan.util.Array;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.Element2;

import java.util.Iterator;

public class ReportBandList extends Array {
    private ReportBand[] bands;

    public ReportBandList() {
        super(ReportBand.class);
    }

    public ReportBandList(int size) {
        super(ReportBand.class, size);
    }

    public ReportBandList(int size, Iterator iterator) {
        super(ReportBand.class, size, iterator);
    }

    public void copy(Copyable source, CopyInfo info) {
    }

    protected void setElements(Element2[] elements) {
        super.setElements(elements);
        // Keeps a typed view of the element array so getBand indexes without a cast; the view is
        // reset whenever the elements are replaced.
        this.bands = (ReportBand[]) elements;
    }

    protected ReportBand getBand(int index) {
        return this.bands[index];
    }
}
