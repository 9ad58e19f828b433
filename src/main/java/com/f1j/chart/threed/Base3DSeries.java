/*
 * Shared helpers for the 3D series kinds: mapping to the axis view's axes, choosing faces from the
 * view rotation or the chart style, computing the front and back depth of a series, placing each
 * point's label at a range point and pushing labels just past a shape in depth order. Subclasses
 * call computeBarRange first, then paintRange per point, then applyDepth once the main shape is
 * inserted.
 */
package com.f1j.chart.threed;

import com.f1j.chart.ChartModel2;
import com.f1j.chart.ThreeDSettings;
import com.f1j.chart.SeriesGroupView;
import com.f1j.chart.threed.paint.DepthItem;
import com.f1j.chart.threed.paint.Face3D;
import com.f1j.chart.threed.paint.PaintContext3D;
import com.f1j.chart.threed.paint.Vector3D;
import com.f1j.chart.threed.paint.SolidShape3D;
import com.quavivan.paint.PointArray;

abstract class Base3DSeries extends Series3DGroup {

    Base3DSeries(ChartModel2 model) {
        super(model);
    }

    Axes3DView getSeriesState() {
        return (Axes3DView) getChartView();
    }

    /**
     * Example: with low -15, a rotation of -20 returns the left face if the left side is visible;
     * a rotation of 10 falls through to null so the caller picks another face.
     */
    PointArray getRangeLabel(SolidShape3D shape, int low, int high) {
        int angle = getDataIndex();
        if(angle < low) {
            if(shape.getLeftSide().isVisible()) {
                return shape.getLeftFace(true);
            }
        } else
        if(angle > high && shape.getRightSide().isVisible()) {
            return shape.getRightFace(true);
        }
        return null;
    }

    /**
     * Style 2 maps to top, 3 to back, 4 to bottom and any other value to front; getLabel below
     * applies the same mapping but returns the face outline.
     */
    Face3D getMarker(SolidShape3D shape) {
        switch(getStyle(false)) {
        case 2:
            return shape.getTopSide();

        case 3:
            return shape.getBackSide();

        case 4:
            return shape.getBottomSide();
        }
        return shape.getFrontSide();
    }

    PointArray getLabel(SolidShape3D shape) {
        switch(getStyle(false)) {
        case 2:
            return shape.getTopFace(true);

        case 3:
            return shape.getBackFace(true);

        case 4:
            return shape.getBottomFace(true);
        }
        return shape.getFrontFace(true);
    }

    Axis3D getPrimaryAxis() {
        return getSeriesState().getPrimaryAxis(view);
    }

    Axis3D getSecondaryAxis() {
        return getSeriesState().getTertiaryAxis(view);
    }

    Axis3D getTertiaryAxis() {
        return getSeriesState().getQuaternaryAxis(view);
    }

    void computeBarRange(Vector3D vec3) {
        ThreeDSettings depth = getDataRange();
        SeriesGroupView groupView = getSeriesGroup();
        Axes3DView axes3dview = getSeriesState();
        Axis3D seriesAxis = getTertiaryAxis();
        // When clustered or stacked, every series uses index 0 and the whole axis length, so they
        // share one depth slot; otherwise each series gets the category width at its own index.
        boolean flag = axes3dview.hasTickMarks || groupView.isStacked();
        int index = flag ? 0 : getSeriesIndex();
        float span = flag ? seriesAxis.getAxisLength() : seriesAxis.getCategoryWidth((double) index);
        float start = seriesAxis.valueToCoord((double) index);
        // Example: span 60, zGapRatio 50 gives depthSize 40 and gap 10; from start S, front is
        // S-10 and back S-50, or S+50 and S+10 on a reversed axis.
        float depthSize = span / (1.0F + depth.zGapRatio / 100F);
        float gap = (span - depthSize) / 2.0F;
        float front = seriesAxis.reversed ? start + gap + depthSize : start - gap;
        float back = front - depthSize;
        vec3.x = front;
        vec3.y = back;
    }

    /**
     * Returns false only when the point's label view is not sizeable; callers OR the results to
     * decide whether applyDepth runs.
     */
    boolean paintRange(PaintContext3D projection, Vector3D vec3, float x, float y, int i) {
        Slab3D slab = getSeriesView(i);
        if(!slab.isSizeable()) {
            return false;
        }
        if(isRelative()) {
            float front = vec3.x;
            float back = vec3.y;
            // use whichever end lies nearer to the viewer
            float z = projection.depthOf(x, y, front) < projection.depthOf(x, y, back) ? front : back;
            slab.paintAt(projection, x, y, z);
        } else {
            slab.paintAt(projection, x, y, vec3.x);
        }
        return true;
    }

    void applyDepth(SolidShape3D shape, boolean flag) {
        if(!flag) {
            return;
        }
        Axes3DView axes3dview = getSeriesState();
        // Labels take a depth just below the shape's own, so they sort next to it without tying
        // it.
        float depth = shape.getDepth() - 1E-07F;
        for(int i = 0; i < count; i++) {
            Slab3D slab = getSeriesView(i);
            if(slab.isSizeable()) {
                slab.setDepth(depth);
                axes3dview.insertByDepth((DepthItem) slab);
            }
        }

    }
}
