/*
 * Lays out and paints the tab for one report band in the strip that ReportPainter places beside
 * the report range. ReportPainter binds each band painter to its spec and calls layoutBand in
 * index order. layoutRow reads and updates the shared yOffset field, so each band is placed to the
 * left of the one laid out before it. The tab consists of a vertical strip (mainArea), an optional
 * footer strip (borderArea) and an outline of both (headerArea); paintBand draws them and hitTest
 * checks them.
 */
package com.f1j.ss.report;

import com.f1j.data.query.QueryFilter;
import com.quavivan.paint.Painter;
import com.quavivan.paint.PointArray;
import com.quavivan.paint.Rect;
import com.f1j.spreadsheet.CellRange;
import com.quavivan.util.Obj;

public class ReportBandPainter extends Obj {
    BandSpec spec;
    ReportPainter painter;
    ReportBorderRenderer mainArea = new ReportBorderRenderer(this);
    ReportBorderRenderer borderArea = new ReportBorderRenderer(this);
    ReportBorderRenderer headerArea = new ReportBorderRenderer(this);

    void bind(ReportPainter painter, BandSpec spec) {
        this.painter = painter;
        this.spec = spec;
    }

    ReportIndexMap getBandModel() {
        return this.painter.getBandModel();
    }

    int getExtent() {
        // Group bands get the narrow width and other bands the wide width, both set by
        // ReportPainter's layout.
        return this.isGroup() ? this.painter.narrowWidth : this.painter.wideWidth;
    }

    int getIndex() {
        return this.painter.indexOf(this);
    }

    String getName() {
        return this.spec.getBandName();
    }

    int measure(Painter painter) {
        // Only group bands with a name have a label width, measured in the font that applyFont
        // picks.
        if (this.isGroup()) {
            String name = this.getName();
            if (name != null) {
                this.applyFont(painter);
                return painter.measureText(name);
            }
        }

        return 0;
    }

    boolean isGroup() {
        return this.spec.isGroup();
    }

    void layoutBand(Painter painter) {
        this.layoutRow(painter);
        this.layoutSummary(painter);
        this.computeOutline(this.headerArea);
    }

    void layoutRow(Painter painter) {
        ReportIndexMap bandModel = this.getBandModel();
        Rect bounds = this.painter.getBounds();
        Rect rangeBounds = this.painter.getVisibleBounds();
        CellRange bandRange = bandModel.getCellRange(this.spec);
        // A band with no cell range borrows the range of the nearest earlier group band.
        if (bandRange == null) {
            bandRange = bandModel.getCellRange(this.findPreviousBand());
        }

        this.painter.computeBounds(bandRange, rangeBounds);
        int extent = this.getExtent();
        int x;
        // The outermost band sits at the right edge, and each other band sits left of the last one
        // placed. The band just after groupBandIndex also leaves room for the labels. Example:
        // right 500 and extent 25 give x 475; a next band of extent 15 gives x 460.
        if (this.spec.isOutermost()) {
            x = bounds.right - extent;
        } else {
            x = this.painter.yOffset - extent;
            if (this.getIndex() == this.painter.groupBandIndex + 1) {
                x -= this.painter.labelWidth;
            }
        }

        // Later bands are placed relative to this x.
        this.painter.yOffset = x;
        int top = rangeBounds.top;
        int height = rangeBounds.getHeight();
        this.mainArea.drawBottom(x, top, extent, height);
    }

    void layoutSummary(Painter painter) {
        if (this.spec.hasFooter()) {
            Rect bounds = this.painter.getBounds();
            Rect rangeBounds = this.painter.getVisibleBounds();
            this.painter.computeBounds(this.spec.getFooterRange(), rangeBounds);
            int left = bounds.left;
            int top = rangeBounds.top;
            // The footer strip runs from the left edge up to this band's x, across the height of
            // the footer rows.
            int width = this.painter.yOffset - left;
            int height = rangeBounds.getHeight();
            this.borderArea.setBounds(left, top, width, height);
        } else {
            this.borderArea.clearBorder();
        }

    }

    void computeOutline(PointArray outline) {
        boolean hasSummary = this.borderArea.isActive();
        // Reset so that each layout starts a fresh outline.
        outline.npoints = 0;
        // With a footer, the outline has five points, joining the footer's corners 0, 3 and 4 with
        // the main strip's corners 1 and 2; without one, it is the main strip's four points.
        if (hasSummary) {
            outline.addPoint(((PointArray) this.borderArea).xpoints[0], ((PointArray) this.borderArea).ypoints[0]);
            outline.addPoint(((PointArray) this.mainArea).xpoints[1], ((PointArray) this.mainArea).ypoints[1]);
            outline.addPoint(((PointArray) this.mainArea).xpoints[2], ((PointArray) this.mainArea).ypoints[2]);
            outline.addPoint(((PointArray) this.borderArea).xpoints[3], ((PointArray) this.borderArea).ypoints[3]);
            outline.addPoint(((PointArray) this.borderArea).xpoints[4], ((PointArray) this.borderArea).ypoints[4]);
        } else {
            outline.addPoint(((PointArray) this.mainArea).xpoints[0], ((PointArray) this.mainArea).ypoints[0]);
            outline.addPoint(((PointArray) this.mainArea).xpoints[1], ((PointArray) this.mainArea).ypoints[1]);
            outline.addPoint(((PointArray) this.mainArea).xpoints[2], ((PointArray) this.mainArea).ypoints[2]);
            outline.addPoint(((PointArray) this.mainArea).xpoints[3], ((PointArray) this.mainArea).ypoints[3]);
        }

    }

    void paintBand(Painter painter) {
        this.headerArea.paintBorder(painter);
        // Group bands draw no selection in their main strip.
        if (!this.isGroup()) {
            this.mainArea.paintSelection(painter, true);
        }

        this.borderArea.paintSelection(painter, false);
    }

    ReportBorderHost hitTest(int x, int y) {
        // The main strip is tested before the footer; the result is null when neither holds the
        // point.
        if (this.mainArea.containsPoint(x, y)) {
            return this.mainArea;
        } else {
            return this.borderArea.containsPoint(x, y) ? this.borderArea : null;
        }
    }

    void applyFont(Painter painter) {
        this.painter.selectFont(painter, this.hasVisibleText());
    }

    private boolean hasVisibleText() {
        QueryFilter filter = this.spec.getFilter();
        // No filter, or a filter that accepts its current value, counts as visible and gets the
        // normal font; any other case gets the bold font.
        return filter == null || filter.accepts(filter.getCurrentValue());
    }

    private BandSpec findPreviousBand() {
        int index = this.getIndex();
        BandSpec previous;

        do {
            // Walks backwards to the nearest group band and returns null if none comes before this
            // one.
            if (--index < 0) {
                return null;
            }
            previous = this.getBandModel().getBandSpec(index);
        } while (!previous.isGroup());

        return previous;
    }
}
