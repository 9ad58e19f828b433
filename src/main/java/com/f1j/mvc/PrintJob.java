/*
 * Base for print and preview jobs driven by a PrintSettings object. The count fields start at -1,
 * meaning unset. Subclasses supply print2, countPages and onError, and initDefaults ties them
 * together: it fills unset settings, checks the margins, counts pages and sets copies. Whether a
 * reported error stops the run depends on whether the subclass's onError throws.
 */
package com.f1j.mvc;

import com.quavivan.paint.Painter;
import com.quavivan.util.F1Exception;
import com.quavivan.util.F1PrintException;
import com.quavivan.util.Group;
import com.quavivan.util.Obj;

/**
 * Base of the print and preview jobs that an Adapter creates.
 */
public abstract class PrintJob extends Obj {
    protected Painter paintSource;
    protected Group group;
    protected PrintSettings settings;
    protected Adapter adapter;
    protected int copies;
    protected int firstPage;
    protected int marginSetting;
    protected int pageCount;
    protected int scale;

    public PrintJob(PrintSettings s, Adapter a, Group g) {
        firstPage = -1;
        pageCount = -1;
        copies = -1;
        marginSetting = -1;
        scale = -1;

        settings = s;
        adapter = a;
        group = g;
    }

    public abstract void print2(boolean l, boolean t) throws F1PrintException, F1Exception;

    protected abstract int countPages();

    protected abstract void onError(Throwable t) throws F1PrintException;

    /**
     * Fills every negative setting with the given default, checks that the margins fit and counts the pages.
     */
    protected void initDefaults(double mb, double mt, double ph, double mr, double ml, double pw,
            int lp, int fp, int rc, int g) throws F1PrintException, F1Exception {
        // Preview state before the defaults are applied, used at the end.
        boolean p = settings.isPreview();

        if (settings.getMarginBottom() < 0)
            settings.setMarginBottom(mb);

        if (settings.getMarginTop() < 0)
            settings.setMarginTop(mt);

        if (settings.getPaperHeight() < 0)
            settings.setPaperHeight(ph);

        if (settings.getMarginRight() < 0)
            settings.setMarginRight(mr);

        if (settings.getMarginLeft() < 0)
            settings.setMarginLeft(ml);

        if (settings.getPaperWidth() < 0)
            settings.setPaperWidth(pw);

        if (settings.getLastPage() < 0)
            settings.setLastPage(lp);

        if (settings.getFirstPage() < 0)
            settings.setFirstPage(fp);

        if (settings.getRowCount() < 0)
            settings.setRowCount(rc);

        if (settings.getGridlineFlag() < 0)
            settings.setGridlineFlag(g);

        // Reported through onError; if onError returns normally, processing continues.
        if (settings.getPaperHeight() + settings.getMarginLeft() >= settings.getMarginBottom() ||
            settings.getMarginRight() + settings.getPaperWidth() >= settings.getMarginTop()) {
            this.onError(new F1PrintException(F1PrintException.eMarginsDontFit));
        }

        try {
            pageCount = countPages();
        } catch (Throwable e) {
            this.onError(e);
        }

        if (pageCount <= 0) {
            this.onError(new F1PrintException(F1PrintException.eNothingToPrint));
        }

        // copies is at least 1: a zero or negative setting becomes 1.
        copies = settings.getRowCount();

        if (copies <= 0)
            copies = 1;

        // Turns preview off only if it was off at entry and got switched on during this call.
        if (!p && settings.isPreview())
            settings.setPreview(false);
    }
}
