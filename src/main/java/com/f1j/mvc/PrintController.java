/*
 * Holds the state of one print or preview run. The constructor asks the Adapter for a preview or
 * print job and collects a PageBlock for each shape that yields one, stored by shape index. Each
 * setting accessor reads or writes the PrintSetup sheet while the layout view is locked. Paper
 * size and left/right margins convert by a factor of 72, and top/bottom margins by a factor of 20.
 * paintTo walks the stored blocks, and the static helpers scale sizes by the painter's DPI.
 */
package com.f1j.mvc;

import com.quavivan.paint.Painter;
import com.quavivan.util.F1Exception;
import com.quavivan.util.F1PrintException;
import com.quavivan.util.Obj;

/**
 * Print settings and page blocks of one print or preview run.
 */
public abstract class PrintController extends Obj implements PrintSettings, PageSource {
    /**
     * Sparse and indexed by shape index; nextBlockIndex skips null slots.
     */
    PageBlock[] pageBlocks;

    private ShapeView layout;
    protected PrintSetup sheet;
    private int firstPage;
    private int lastPage;
    private boolean previewing;
    private PrintJob printJob;

    /**
     * t picks a preview job over a print job; d goes only to the print job and to each shape's
     * createPageBlock. If the adapter returns null, print later throws F1PrintException.
     */
    public PrintController(Adapter p, ShapeView s, PrintSetup b, boolean t, Object d) {
        pageBlocks = new PageBlock[8];

        if (t)
            printJob = p.createPreviewJob(this);
        else
            printJob = p.createPrintJob(this, d);

        layout = s;
        // A shape that yields no page block (null) leaves its slot empty.
        for (int i = s.firstShapeIndex(); i >= 0; i = s.nextShapeIndex(i)) {
            PageBlock b2 = s.getShape(i).createPageBlock(b, t, d, this);

            if (b2 != null)
                setBlock(i, b2);
        }

        // The value -1 marks the page range as unset, so PrintJob.initDefaults fills it from its
        // defaults.
        firstPage = -1;
        lastPage = -1;
        sheet = b;
    }

    public void print(boolean s, boolean l) throws F1PrintException, F1Exception {
        if (printJob == null)
            throw new F1PrintException();

        printJob.print2(s, l);
    }

    /**
     * Errors reported to the controller are ignored.
     */
    public void onError(Throwable t) {
    }

    public double getPaperWidth() {
        // Each accessor locks the layout and unlocks it in finally, so an exception from the sheet
        // never leaves the layout locked.
        lockSheet();

        try {
            return toPoints(sheet.getPaperWidth());
        } finally {
            unlockSheet();
        }
    }

    public double getPaperHeight() {
        lockSheet();

        try {
            return toPoints(sheet.getPaperHeight());
        } finally {
            unlockSheet();
        }
    }

    public void lockSheet() {
        layout.lock();
    }

    public void unlockSheet() {
        layout.unlock();
    }

    public int getRowCount() {
        lockSheet();

        try {
            return sheet.getRowCount();
        } finally {
            unlockSheet();
        }
    }

    public int getGridlineFlag() {
        lockSheet();

        try {
            // Returns only 0 or 1, so a negative-means-unset check never fires for this value.
            return sheet.hasGridlines() ? 1 : 0;
        } finally {
            unlockSheet();
        }
    }

    public double getMarginTop() {
        lockSheet();

        try {
            return toTwips(sheet.getMarginTop());
        } finally {
            unlockSheet();
        }
    }

    public double getMarginBottom() {
        lockSheet();

        try {
            return toTwips(sheet.getMarginBottom());
        } finally {
            unlockSheet();
        }
    }

    public double getMarginLeft() {
        lockSheet();

        try {
            return toPoints(sheet.getMarginLeft());
        } finally {
            unlockSheet();
        }
    }

    public double getMarginRight() {
        lockSheet();

        try {
            return toPoints(sheet.getMarginRight());
        } finally {
            unlockSheet();
        }
    }

    public boolean isPreview() {
        return previewing;
    }

    /**
     * Paints every page block while the sheet is locked.
     */
    public void paintTo(Painter g, int pageNo) {
        lockSheet();

        try {
            // Blocks paint in ascending index order, and each is asked for the same page number.
            for (int j = firstBlockIndex(); j >= 0; j = nextBlockIndex(j)) {
                getBlock(j).paintPage(g, pageNo);
            }

        } finally {
            unlockSheet();
        }
    }

    public void setPaperWidth(double w) {
        lockSheet();

        try {
            sheet.setPaperWidth(fromPoints(w));
        } finally {
            unlockSheet();
        }
    }

    public void setPreview(boolean p) {
        lockSheet();

        try {
            // sheet.printing is kept as the opposite of the preview flag.
            previewing = p;
            sheet.printing = !p;
        } finally {
            unlockSheet();
        }
    }

    public void setPaperHeight(double h) {
        lockSheet();

        try {
            sheet.setPaperHeight(fromPoints(h));
        } finally {
            unlockSheet();
        }
    }

    public void setRowCount(int rc) {
        lockSheet();

        try {
            sheet.setRowCount(rc);
        } finally {
            unlockSheet();
        }
    }

    public void setGridlineFlag(int f) {
        lockSheet();

        try {
            // Only 1 turns gridlines on; any other value, including 0 and negatives, turns them
            // off.
            sheet.setGridlines(f == 1);
        } finally {
            unlockSheet();
        }
    }

    public void setMarginTop(double m) throws F1Exception {
        lockSheet();

        try {
            // setVerticalMargins takes bottom first, then top, and the other margin is read back
            // unchanged. Example: m = 0.5 stores 10.
            sheet.setVerticalMargins(sheet.getMarginBottom(), toTwipsInt(m));
        } finally {
            unlockSheet();
        }
    }

    public void setMarginBottom(double m) throws F1PrintException, F1Exception {
        lockSheet();

        try {
            sheet.setVerticalMargins(toTwipsInt(m), sheet.getMarginTop());
        } finally {
            unlockSheet();
        }
    }

    public void setMarginLeft(double m) {
        lockSheet();

        try {
            sheet.setMarginLeft(fromPoints(m));
        } finally {
            unlockSheet();
        }
    }

    public void setMarginRight(double m) {
        lockSheet();

        try {
            sheet.setMarginRight(fromPoints(m));
        } finally {
            unlockSheet();
        }
    }

    public int getFirstPage() {
        return firstPage;
    }

    public int getLastPage() {
        return lastPage;
    }

    public void setFirstPage(int f) {
        firstPage = f;
    }

    public void setLastPage(int l) {
        lastPage = l;
    }

    /**
     * The factor 72 is used for paper size and left/right margins, while top/bottom margins use
     * the factor 20 through toTwips and toTwipsInt.
     */
    public static final double toPoints(double val) {
        return val * 72;
    }

    public static final double fromPoints(double val) {
        return val / 72;
    }

    public static final double toTwips(double val) {
        return val / 20;
    }

	/**
	 * Adds 0.5 and then truncates, which rounds half up for non-negative input. For example, 0.53
	 * gives 10.6 + 0.5 = 11.1, so 11; negative input truncates toward zero.
	 */
	public static final int toTwipsInt(double val) {
		return (int) (val * 20 + 0.5);
    }

    /**
     * scaleWidth and scaleHeight pass the painter's DPI as size. Example: DPI 96 and val 36 give
     * 96 * 36 / 72 = 48.
     */
    public static final int scaleInt(int size, double zoom) {
        return (int) (size * zoom / 72 + .5);
    }

    public static final int scaleWidth(Painter g, double val) {
        return scaleInt(g.getDpiX(), val);
    }

    public static final int scaleHeight(Painter g, double val) {
        return scaleInt(g.getDpiY(), val);
    }

    /**
     * No division by 72 here. Example: DPI 300 and val 0.5 give 150.5, truncated to 150.
     */
    public static final int scaleWidthRaw(Painter g, double val) {
        return (int) (g.getDpiX() * val + .5);
    }

    public static final int scaleHeightRaw(Painter g, double val) {
        return (int) (g.getDpiY() * val + .5);
    }

    public void setBlock(int i, PageBlock b) {
        // Grows the array to i + 4 only when i is past the end; for example, length 8 and i = 10
        // give length 14. A negative i throws ArrayIndexOutOfBoundsException.
        if (i >= pageBlocks.length) {
            PageBlock[] temp = new PageBlock[i + 4];
            System.arraycopy(pageBlocks, 0, temp, 0, pageBlocks.length);
            pageBlocks = temp;
        }

        pageBlocks[i] = b;
    }

    public final int firstBlockIndex() {
        // Starting from -1 makes index 0 the first slot checked.
        return nextBlockIndex(-1);
    }

    public final int nextBlockIndex(int i) {
        while (true) {
            i++;

            if (i >= pageBlocks.length)
                return -1;

            if (pageBlocks[i] != null)
                return i;
        }
    }

    /**
     * No null or range check is made, so pass indices obtained from firstBlockIndex or
     * nextBlockIndex.
     */
    public final PageBlock getBlock(int i) {
        return pageBlocks[i];
    }
}
