/*
 * Draws a series as a closed band between each point's first value (upper edge) and third value
 * (lower edge). Upper points fill the shared buffer forwards and lower points backwards from the
 * end, so the buffer traces one polygon; each point's label sits at the edge midpoint. A single
 * BandShape3D in shape slot 0 is built from the buffer, inserted by depth, and then the labels are
 * pushed past it.
 */
package com.f1j.chart.threed;

import com.f1j.chart.ChartModel2;
import com.f1j.chart.ChartRenderContext;
import com.f1j.chart.ChartSeriesFormat2;
import com.f1j.chart.LabelSource;
import com.f1j.chart.LabelValues;
import com.f1j.chart.PointList;
import com.f1j.chart.PointValues;
import com.f1j.chart.SeriesCollectionView;
import com.f1j.chart.SeriesEntry;
import com.f1j.chart.threed.paint.BandShape3D;
import com.f1j.chart.threed.paint.LabelInfo3D;
import com.f1j.chart.threed.paint.PaintContext3D;
import com.f1j.chart.threed.paint.Vector3D;
import com.f1j.chart.threed.paint.SolidShape3D;
import com.quavivan.paint.PointArray;
import com.quavivan.paint.Rgn;

class Pie3DSeries extends Base3DSeries {

    Pie3DSeries(ChartModel2 model) {
        super(model);
    }

    public boolean accepts(SeriesCollectionView view) {
        return view.getParentType() == 2;
    }

    public PointArray getPathOverlay() {
        return getPieShape().getFrontFace(true);
    }

    public boolean isGrouped() {
        return false;
    }

    public boolean needsLabels() {
        // With a stride of 2, labels are needed from two points up.
        return count * getStride() > 2;
    }

    public void paintSeries(PaintContext3D projection) {
        Axis3D categoryAxis = getPrimaryAxis();
        Axis3D valueAxis = getSecondaryAxis();
        PointList points = getPoints();
        PointBuffer3D buffer = getSeriesState().refreshState();
        buffer.reset(count * getStride(), true);
        Vector3D vec3 = buffer.getBaseVector();
        computeBarRange(vec3);
        boolean painted = false;
        // upper edge fills the buffer forwards, lower edge backwards from the end
        int k = count * 2 - 1;
        for(int i = 0; i < count; i++, k--) {
            PointValues values = points.getPoint(i);
            float x = categoryAxis.coordOf(values.getSecond(), false);
            float top = valueAxis.coordOf(values.getFirst(), false);
            float bottom = valueAxis.coordOf(values.getThird(), false);
            // Equal edges are nudged apart so the band never has zero thickness.
            if(bottom == top) {
                top += 1E-07F;
            }
            // Example: top 40, bottom 10 gives a midpoint of 25.
            float middle = (top + bottom) * 50F / 100F;
            buffer.setPoint(i, x, top);
            buffer.setPoint(k, x, bottom);
            painted |= paintRange(projection, vec3, x, middle, i);
        }

        buffer.setClosed(true);
        buffer.finish(true);
        paintShape(projection, buffer, painted);
    }

    void paintShape(PaintContext3D projection, PointBuffer3D buffer, boolean painted) {
        BandShape3D band = getPieShape();
        boolean stacked = getSeriesGroup().isStacked();
        // Only stacked bands leave edges open: below unless first in the stack, above unless last.
        boolean openBelow = stacked && !isFirstInStack();
        boolean openAbove = stacked && !isLastInStack();
        band.buildBand(projection, buffer, buffer.getExtent(), stacked, openBelow, openAbove);
        band.transform(projection, (short)0);
        getSeriesState().insertByDepth(band);
        applyDepth(band, painted);
    }

    SolidShape3D createShape() {
        return new BandShape3D();
    }

    public int getItemCount() {
        return 1;
    }

    SeriesEntry getEntryAt(int i) {
        return null;
    }

    short getStride() {
        return 2;
    }

    /**
     * Only one label is set, from the series' label index, onto the single band shape.
     */
    void updateLabels() {
        LabelInfo3D info = getPieShape().getLabelInfo();
        LabelSource labels = getLabelSource();
        LabelValues values = labels.getValues();
        ChartSeriesFormat2 format = labels.getFormat();
        info.setValue(values.getCell(getLabelIndex()));
        info.setFormat(format);
    }

    BandShape3D getPieShape() {
        return (BandShape3D) getShape(0);
    }

    public void paintRegion(Rgn rgn) {
        SolidShape3D pie = getPieShape();

        PointArray loc = null;
        if(isRelative()) {
            // A side face is used once the rotation passes ±25, otherwise the style-selected face;
            // at right angles the front face is used.
            loc = getRangeLabel(pie, -25, 25);
            if(loc == null)
                loc = getLabel(pie);
        } else
            loc = pie.getFrontFace(true);

        ChartRenderContext.addRegion(rgn, loc);
    }

    public void paintRegionAt(Rgn rg, int i) {
    }
}
