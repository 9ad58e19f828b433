/*
 * Draws a series as one LineShape3D overlay held in shape slot 0, whose count-1 segments are
 * BarShape3D pieces. paintSeries maps each point into the axes view's shared point buffer, places
 * its label, then builds, transforms and inserts the line and pushes the labels past it in depth.
 * Hit tests, labels and regions work per segment, and segment k pairs with entry k+1 because point
 * 0 has no segment ending at it.
 */
package com.f1j.chart.threed;

import com.f1j.chart.ChartModel2;
import com.f1j.chart.ChartRenderContext;
import com.f1j.chart.PointList;
import com.f1j.chart.PointValues;
import com.f1j.chart.SeriesCollectionView;
import com.f1j.chart.SeriesEntry;
import com.f1j.chart.threed.paint.BarShape3D;
import com.f1j.chart.threed.paint.LabelInfo3D;
import com.f1j.chart.threed.paint.LineShape3D;
import com.f1j.chart.threed.paint.PaintContext3D;
import com.f1j.chart.threed.paint.Vector3D;
import com.f1j.chart.threed.paint.SolidShape3D;
import com.quavivan.paint.PointArray;
import com.quavivan.paint.Rgn;

class Line3DSeries extends Base3DSeries {

    Line3DSeries(ChartModel2 model) {
        super(model);
    }

    public boolean accepts(SeriesCollectionView view) {
        return view.getParentType() == 1;
    }

    public PointArray getPath(int i) {
        return getShapeAt(i).getOutline();
    }

    public int getLastIndex() {
        return count - 1;
    }

    public boolean isGrouped() {
        return false;
    }

    public void paintSeries(PaintContext3D projection) {
        Axes3DView axes3dview = getSeriesState();
        Axis3D categoryAxis = getPrimaryAxis();
        Axis3D valueAxis = getSecondaryAxis();
        PointList points = getPoints();
        // The buffer belongs to the axes view and is reset for this series' point count before
        // use.
        PointBuffer3D buffer = axes3dview.refreshState();
        buffer.reset(count, false);
        Vector3D vec3 = buffer.getBaseVector();
        computeBarRange(vec3);
        boolean painted = false;
        for(int i = 0; i < count; i++) {
            PointValues values = points.getPoint(i);
            float x = categoryAxis.coordOf(values.getSecond(), false);
            float y = valueAxis.coordOf(values.getFirst(), false);
            buffer.setPoint(i, x, y);
            // painted becomes true if any label was placed, and then gates applyDepth.
            painted |= paintRange(projection, vec3, x, y, i);
        }

        buffer.finish(false);
        LineShape3D line = getOverlay();
        line.buildLine(projection, buffer, buffer.getExtent());
        line.transform(projection, (short)0);
        axes3dview.insertByDepth(line);
        applyDepth(line, painted);
    }

    void paintIndex(ChartRenderContext context, int i) {
        int segments = getCount();
        for(int k = 0; k < segments; k++) {
            // Every segment containing the point triggers a hit, so overlapping segments can
            // report more than once.
            if(getShapeAt(k).contains(context.x, context.y)) {
                hitEntry(context, getEntryAt(k));
            }
        }

    }

    SolidShape3D createShape() {
        return new LineShape3D();
    }

    /**
     * One item keeps resizeItems holding a single shape: the overlay.
     */
    public int getItemCount() {
        return 1;
    }

    LabelInfo3D getItemHandle(int i) {
        return getShapeAt(i).getLabelInfo();
    }

    /**
     * Labels are refreshed per segment, not per shape.
     */
    int getViewCount() {
        return getCount();
    }

    public SeriesEntry getEntry(int i) {
        return entryAt(i + 1);
    }

    SeriesEntry getEntryAt(int i) {
        return entryAt(i + 1);
    }

    void resizeItems() {
        // The base resize must run first so the overlay exists before its segment count is set.
        super.resizeItems();
        getOverlay().setSegmentCount(count - 1);
    }

    private LineShape3D getOverlay() {
        return (LineShape3D) getShape(0);
    }

    private BarShape3D getShapeAt(int i) {
        return getOverlay().getSegment(i);
    }

    private int getCount() {
        return getOverlay().getSegmentCount();
    }

    public void paintRegion(Rgn rgn) {
        int i = count;
        // Walks i from count-1 down to 1; paintRegionAt maps i to segment i-1.
        while(i-- > 1) {
            paintRegionAt(rgn, i);
        }
    }

    public void paintRegionAt(Rgn rgn, int i) {
        if(i > 0) {
            ChartRenderContext.addRegion(rgn, getShapeAt(i - 1).getOutline());
        }
    }
}
