/*
 * Drag handler that previews a 3D plot path. setSize builds mainPaint fresh from the plot's
 * createPath for the selection, and scaleTo moves it; altPaint is a persistent copy refreshed by
 * commit. isChanged compares the two point lists. Both paint methods draw through a 3D context
 * bound to the painter and then invalidate the chart. mainPaint is null until setSize runs, so it
 * must come before the other calls.
 */
package com.f1j.chart.threed;

import com.f1j.chart.ChartMouseTool;
import com.f1j.chart.SeriesDragHandler;
import com.f1j.chart.SeriesEntry;
import com.f1j.chart.threed.paint.Path3D;
import com.f1j.chart.threed.paint.PaintContext3D;
import com.f1j.math.MathUtil;
import com.quavivan.paint.HitRect;
import com.quavivan.paint.Painter;
import com.quavivan.paint.PointArray;

public class Plot3DSeries extends SeriesDragHandler {

    private Path3D mainPaint;
    private Path3D altPaint;

    public Plot3DSeries(ChartMouseTool tool, SeriesEntry entry) {
        super(tool, entry);
        altPaint = new Path3D();
    }

    public void commit() {
        altPaint.copyFrom(mainPaint);
    }

    public void paintMain(Painter paint) {
        mainPaint.update(toPainter(paint));
        refreshSeries();
    }

    public void paintAlt(Painter paint) {
        altPaint.update(toPainter(paint));
        refreshSeries();
    }

    public boolean isChanged() {
        return !getAltPath().sameAs(getMainPath());
    }

    public void setSize(int width, int height) {
        mainPaint = createPaint();
        super.setSize(width, height);
    }

    protected HitRect getBounds() {
        HitRect rect = super.getBounds();
        // The hit rectangle is extended downward by the plot's depth offset.
        rect.height += getPlot().depthOffset;
        return rect;
    }

    protected PointArray getMainPath() {
        return mainPaint.getPoints(true);
    }

    protected PointArray getAltPath() {
        return altPaint.getPoints(true);
    }

    protected int getHeight() {
        // Returns the straight-line distance from the drag start to the current point, in whole
        // pixels.
        return (int) MathUtil.distance(currentX, currentY, startX, startY);
    }

    protected void scaleTo(int x, int y) {
        mainPaint.offset(x, y);
    }

    private Path3D createPaint() {
        return getPlot().createPath(getSelection());
    }

    private PaintContext3D toPainter(Painter paint) {
        return getChart().bindPainter(paint);
    }

    private PlotArea3D getPlot() {
        return (PlotArea3D) getView();
    }

    private Chart3DBase getChart() {
        return (Chart3DBase) getView().getChartView();
    }

    private void refreshSeries() {
        getChart().invalidate();
    }

}
