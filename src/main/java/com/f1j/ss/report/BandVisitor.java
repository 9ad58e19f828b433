package com.f1j.ss.report;

/**
 * Walks the bands of a report band sheet: a group's header band is entered, the detail band is
 * visited, and the group's footer band is exited, so enters and exits nest. A false return stops
 * the walk.
 */
public interface BandVisitor {
    boolean enterBand(ReportBand band);

    boolean visitBand(ReportBand band);

    /**
     * Called in the reverse order of enterBand, innermost group first.
     */
    boolean exitBand(ReportBand band);
}
