/*
 * Keeps one band painter per band of the current report range and draws them as a strip of tabs to
 * the right of the range. Layout rebuilds the band painters from the range's index map, derives
 * sizes from the font ascent, and sets shared fields (widths, groupBandIndex, labelWidth and the
 * yOffset cursor). Each ReportBandPainter reads these fields while laying itself out in index
 * order. setRange and refreshBounds lay out at once with a painter taken from the model, while
 * paint lays out only after markDirty. Around each pass, the painter's zoom is set to the view's
 * zoom and restored afterwards.
 */
package com.f1j.ss.report;

import com.f1j.mvc.ShapeView;
import com.quavivan.paint.CellFormat2;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;
import com.quavivan.paint.TextFont;
import com.f1j.spreadsheet.CellRange;
import com.quavivan.util.Array;
import com.quavivan.util.Locale;
import com.quavivan.util.TextBuffer;

public class ReportPainter extends Array {
    private ReportView view;
    private ReportRange range;
    private ReportIndexMap bandModel;
    /**
     * Set by markDirty and cleared by ensureLayout after the layout done in paint.
     */
    private boolean dirty;
    private Rect bounds = new Rect();
    private Rect visibleBounds = new Rect();
    private TextBuffer textBuffer = new TextBuffer();
    private TextFont normalFont;
    private TextFont boldFont;
    private CellFormat2 renderState;
    int viewHeight;
    int narrowWidth;
    int wideWidth;
    int groupBandIndex;
    /**
     * Horizontal cursor: during layout, each band painter reads it and then writes its own x here.
     */
    int yOffset;
    int startY;
    int labelWidth;
    int padding;

    ReportPainter(ReportView view) {
        super(ReportBandPainter.class);
        this.view = view;
        this.normalFont = new TextFont(Locale.getDocFontSansSerif(this.view.getBook().getGroup().getUILocale()), 200, true, false);
        // Same face and size as normalFont; only the bold flag set below differs.
        this.boldFont = new TextFont(Locale.getDocFontSansSerif(this.view.getBook().getGroup().getUILocale()), 200, true, false);
        this.boldFont.bold = true;
        this.renderState = new CellFormat2();
    }

    ReportBandPainter getBand(int index) {
        return (ReportBandPainter) this.get(index);
    }

    ReportIndexMap getBandModel() {
        return this.bandModel;
    }

    CellFormat2 getRenderState() {
        return this.renderState;
    }

    CellRange getActiveRange() {
        return this.range.getDefinition().getRange();
    }

    Rect getBounds() {
        return this.bounds;
    }

    ReportRange getReportRange() {
        return this.range;
    }

    TextBuffer getTextBuffer() {
        return this.textBuffer;
    }

    Rect getVisibleBounds() {
        return this.visibleBounds;
    }

    ReportModel getModel() {
        return this.view.getModel();
    }

    boolean hasRange() {
        return this.range != null;
    }

    void markDirty() {
        this.dirty = true;
    }

    void fireChanged() {
        // Repaints the tab bounds as last laid out.
        this.getModel().repaint(this.bounds);
    }

    void clearRange() {
        if (this.hasRange()) {
            this.range = null;
            this.fireChanged();
        }

    }

    void setRange(ReportRange range) {
        // Passing the same range lays out and repaints nothing.
        if (this.range != range) {
            this.clearRange();
            this.range = range;
            this.layoutAll();
            this.fireChanged();
        }

    }

    void refreshBounds() {
        if (this.hasRange()) {
            Rect oldBounds = new Rect();
            oldBounds.copyFrom(this.bounds);
            this.layoutAll();
            // The union repaints both the area the tabs left and the area they now cover.
            oldBounds.union(this.bounds);
            this.getModel().repaint(oldBounds);
        }

    }

    void paint(Painter painter) {
        if (this.isInView()) {
            int zoom = this.beginMeasure(painter);

            try {
                this.ensureLayout(painter);

                for (int i = 0; i < super.count; ++i) {
                    this.getBand(i).paintBand(painter);
                }
            } finally {
                this.restoreState(painter, zoom);
            }
        } else {
            // Off screen, the bounds drop to zero, which findCell's bounds check then reads.
            this.bounds.set(0, 0, 0, 0);
        }

    }

    void selectFont(Painter painter, boolean visible) {
        painter.applyAttributes(visible ? this.normalFont : this.boldFont);
    }

    private boolean isInView() {
        boolean inView = false;
        if (this.hasRange()) {
            // Also leaves the range's rectangle in visibleBounds.
            this.computeBounds(this.getActiveRange(), this.visibleBounds);
            Rect viewRect = this.getModel().getVisibleRect();
            inView = this.visibleBounds.intersects(viewRect.left, viewRect.top, viewRect.right, viewRect.bottom);
        }

        return inView;
    }

    ReportBorderHost findCell(int x, int y) {
        ReportBorderHost found = null;
        // Every band is checked, and the last hit in index order is returned.
        if (this.hasRange() && this.getModel().viewArea.contains(x, y) && this.bounds.contains(x, y)) {
            for (int i = 0; i < super.count; ++i) {
                ReportBorderHost hit = this.getBand(i).hitTest(x, y);
                if (hit != null) {
                    found = hit;
                }
            }
        }

        return found;
    }

    void computeBounds(CellRange cellRange, Rect rect) {
        // The end row and column are passed one past the range's last cell, with zero offsets
        // throughout.
        this.view.getGridView().offsetRangeToRect(cellRange.getRow1(), (short) 0, cellRange.getCol1(), (short) 0, cellRange.getRow2() + 1, (short) 0, cellRange.getCol2() + 1, (short) 0, rect);
    }

    private void rebuildBands() {
        this.bandModel = this.range.getIndexMap();
        int bandCount = this.bandModel.getCount();
        this.setSize(bandCount, false);

        for (int i = 0; i < bandCount; ++i) {
            ReportBandPainter band = this.getBand(i);
            BandSpec spec = this.bandModel.getBandSpec(i);
            // An existing painter is reused only when its class is exactly the one needed:
            // ReportBandPainter for simple specs, ReportCellRenderer otherwise.
            if (spec.isSimple()) {
                if (band == null || band.getClass() != ReportBandPainter.class) {
                    band = new ReportBandPainter();
                }
            } else if (band == null || band.getClass() != ReportCellRenderer.class) {
                band = new ReportCellRenderer();
            }

            // Every painter is rebound, so a reused one gets the current spec.
            band.bind(this, spec);
            this.set(i, band);
        }

    }

    private void ensureLayout(Painter painter) {
        if (this.dirty) {
            this.layout(painter);
            this.dirty = false;
        }

    }

    private void layoutAll() {
        ShapeView shapeView = this.getModel();
        Painter painter = shapeView.acquirePainter();
        int zoom = this.beginMeasure(painter);

        try {
            this.layout(painter);
        } finally {
            // Restores the zoom and returns the painter even if layout throws.
            painter.setZoom(zoom);
            shapeView.releasePainter(painter);
        }

    }

    private void layout(Painter painter) {
        this.rebuildBands();
        this.selectFont(painter, true);
        this.viewHeight = painter.getAscent();
        // Sizes scale with the ascent: an ascent of 20 gives padding 4, narrow 15 and wide 25.
        this.padding = this.viewHeight * 20 / 100;
        this.narrowWidth = this.viewHeight * 75 / 100;
        this.wideWidth = this.viewHeight * 125 / 100;
        int totalExtent = 0;
        int maxLabel = 0;
        this.groupBandIndex = 0;

        for (int i = 0; i < super.count; ++i) {
            ReportBandPainter band = this.getBand(i);
            totalExtent += band.getExtent();
            maxLabel = Math.max(maxLabel, band.measure(painter));
            // Ends as the index of the last group band, or 0 when no band is a group.
            if (band.isGroup()) {
                this.groupBandIndex = i;
            }
        }

        this.labelWidth = maxLabel + this.padding * 2;
        // Example: ascent 20, widest label 40 and bands of 25 and 15 give a labelWidth of 48 and a
        // width of 108.
        int width = this.viewHeight + this.labelWidth + totalExtent;
        // the band tabs sit right of the report range, kept inside the view
        this.computeBounds(this.getActiveRange(), this.bounds);
        this.bounds.left = this.bounds.right;
        this.bounds.right = this.bounds.left + width;
        int viewRight = this.view.getGridView().getViewRect().right;
        // A strip that would reach the view's right edge is moved left to end there, keeping its
        // width.
        if (this.bounds.right >= viewRight) {
            this.bounds.left = viewRight - width;
            this.bounds.right = viewRight;
        }

        // Derived from the left bound plus the ascent plus one wide width for each band after
        // groupBandIndex.
        this.startY = this.bounds.left + this.viewHeight + (super.count - this.groupBandIndex - 1) * this.wideWidth;

        for (int i = 0; i < super.count; ++i) {
            // Runs after every shared metric is set and in index order, because each band reads
            // the cursor the previous one left.
            this.getBand(i).layoutBand(painter);
        }

    }

    private int beginMeasure(Painter painter) {
        // Returns the zoom in force so the caller can restore it.
        int zoom = painter.getZoom();
        painter.setZoom(this.view.getZoom());
        return zoom;
    }

    private void restoreState(Painter painter, int zoom) {
        painter.setZoom(zoom);
    }
}
