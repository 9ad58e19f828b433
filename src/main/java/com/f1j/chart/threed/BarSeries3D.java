/*
 * Builds one solid 3D box per data point and queues it for depth-ordered painting. Each box spans
 * the category axis (as a clustered slot, or as a zero-width line in point mode), the value axis
 * between the point's third value (base) and first value (top), and the depth slot from
 * computeBarRange. After each box is built, transformed and inserted into the axes view, paintItem
 * places the point's Slab3D label at a chosen face centre and inserts it too. paintRegion and
 * paintRegionAt pick hit-region faces from the view rotation when the view is not at a right
 * angle.
 */
package com.f1j.chart.threed;

import com.f1j.chart.BarEntry;
import com.f1j.chart.ChartElement;
import com.f1j.chart.ChartModel2;
import com.f1j.chart.ChartRenderContext;
import com.f1j.chart.PointList;
import com.f1j.chart.PointValues;
import com.f1j.chart.SeriesCollectionView;
import com.f1j.chart.SeriesEntry;
import com.f1j.chart.SeriesGroupView;
import com.f1j.chart.threed.paint.BarShape3D;
import com.f1j.chart.threed.paint.CompoundBar3D;
import com.f1j.chart.threed.paint.DepthItem;
import com.f1j.chart.threed.paint.Face3D;
import com.f1j.chart.threed.paint.PaintContext3D;
import com.f1j.chart.threed.paint.Vector3D;
import com.f1j.chart.threed.paint.SolidShape3D;
import com.quavivan.paint.PointArray;
import com.quavivan.paint.Rgn;

class BarSeries3D extends Base3DSeries {

    BarSeries3D(ChartModel2 model) {
        super(model);
    }

    /**
     * Accepts only parent types 4 and 0, and once shapes exist, only if the first shape's kind (2
     * compound, 1 plain) matches what the view needs, so a compound view is refused by a group
     * already holding plain bars and vice versa.
     */
    public boolean accepts(SeriesCollectionView view) {
        short type = view.getParentType();
        if(type != 4 && type != 0) {
            return false;
        }
        if(getShapeCount() == 0) {
            return true;
        } else {
            return getShape(0).getKind() == (isCompound(view) ? 2 : 1);
        }
    }

    public SeriesEntry createSeriesItem() {
        return new BarEntry(this);
    }

    public PointArray getPath(int i) {
        return getShape(i).getFrontFace(true);
    }

    public void paintSeries(PaintContext3D projection) {
        Axes3DView axes3dview = getSeriesState();
        Axis3D categoryAxis = getPrimaryAxis();
        Axis3D valueAxis = getSecondaryAxis();
        SeriesGroupView groupView = getSeriesGroup();
        PointList points = getPoints();
        boolean reversed = categoryAxis.reversed;
        // Unclustered groups lay out every bar as if it were the only series, so seriesCount is 1
        // and clusterIndex is 0.
        boolean clustered = axes3dview.hasTickMarks;
        boolean stacked = groupView.isStacked();
        boolean horizontal = ((ChartElement) axes3dview).active;
        boolean pointMode = getOptions().isPointMode();
        int seriesCount = clustered ? groupView.getSeriesCount() : 1;
        int clusterIndex = clustered ? getClusterIndex() : 0;
        float gap = groupView.getXGapRatio() / 100F;
        float taper = getTaperPercent() / 100F;
        int color = getColorIndex();
        Vector3D vec3 = axes3dview.getTempVector();
        // computeBarRange writes front into x and back into y of the shared temporary vector, so
        // both are copied out at once.
        computeBarRange(vec3);
        float front = vec3.x;
        float back = vec3.y;
        for(int i = 0; i < count; i++) {
            PointValues values = points.getPoint(i);
            double category = values.getSecond();
            double value = values.getFirst();
            float base = valueAxis.coordOf(values.getThird(), false);
            float top = valueAxis.coordOf(value, false);
            float low = Math.min(base, top);
            float high = Math.max(base, top);
            // Negative means the base lies above the top in axis coordinates; the flag is stored
            // on the entry and steers taper and label face.
            boolean negative = base > top;
            getBarEntry(i).negative = negative;
            float x1;
            float x2;
            float y1;
            float y2;
            // In point mode the bar has no width along the category axis; both edges sit on the
            // category position.
            if(pointMode) {
                float position = categoryAxis.coordOf(category, false);
                if(horizontal) {
                    x1 = position;
                    x2 = position;
                    y1 = low;
                    y2 = high;
                } else {
                    y1 = position;
                    y2 = position;
                    x1 = low;
                    x2 = high;
                }
            } else {
                float center = categoryAxis.valueToCoord(category);
                float bandWidth = categoryAxis.getCategoryWidth(category);
                // Example: bandWidth 100, 3 series, gap 0.5 gives barWidth 100/3.5 ≈ 28.57; offset
                // for clusterIndex 1 is (100-85.71)/2 + 28.57 ≈ 35.71, so start is center+35.71,
                // or center-64.29 when reversed.
                float barWidth = bandWidth / (seriesCount + gap);
                float offset = (bandWidth - barWidth * seriesCount) / 2.0F + clusterIndex * barWidth;
                float start = reversed ? center - offset - barWidth : center + offset;
                if(horizontal) {
                    x1 = start;
                    x2 = x1 + barWidth;
                    y1 = low;
                    y2 = high;
                } else {
                    y1 = start;
                    y2 = y1 + barWidth;
                    x1 = low;
                    x2 = high;
                }
            }
            SolidShape3D shape = getShape(i);
            // The box itself takes palette index color+2 while its left and right sides take
            // color.
            shape.setPaletteIndex(color + 2);
            shape.getLeftSide().setPaletteIndex(color);
            shape.getRightSide().setPaletteIndex(color);
            // The taper factor goes in the second slot for non-negative bars and the first slot
            // for negative ones, with 1.0 in the other.
            shape.buildBox(projection, x1, x2, y1, y2, back, front, negative ? 1.0F : taper, negative ? taper : 1.0F, horizontal, false, false);
            // The box is transformed before it enters the depth list, and its label is handled
            // only after that by paintItem.
            shape.transform(projection, (short)0);
            axes3dview.insertByDepth(shape);
            paintItem(projection, i, negative, stacked, clustered, horizontal);
        }

    }

    /**
     * The shape class chosen here fixes the kind that accepts later compares against.
     */
    SolidShape3D createShape() {
        return isCompound() ? (SolidShape3D)(new CompoundBar3D()) : (SolidShape3D)(new BarShape3D());
    }

    BarEntry getBarEntry(int i) {
        return (BarEntry) entryAt(i);
    }

    /**
     * Compound shapes (kind 2) are unwrapped to their inner bar so paintItem can query faces the
     * same way for both kinds.
     */
    private BarShape3D getShape2(int i) {
        SolidShape3D shape = getShape(i);
        if(shape.getKind() == 2) {
            return ((CompoundBar3D) shape).getBar();
        } else {
            return (BarShape3D) shape;
        }
    }

    /**
     * labelFace is where the label is drawn and depthFace is where its depth is measured;
     * unsizeable labels are skipped entirely.
     */
    private void paintItem(PaintContext3D projection, int i, boolean negative, boolean stacked, boolean clustered, boolean horizontal) {
        Face3D depthFace;
        Face3D labelFace;
        Slab3D slab = getSeriesView(i);
        if(!slab.isSizeable()) {
            return;
        }
        BarShape3D bar = getShape2(i);
        // In a rotated view, stacked bars use the style-selected marker face; otherwise a negative
        // rotation puts a negative bar's label on the right side and a positive bar's on the left,
        // and a zero or positive rotation swaps them.
        if(isRelative()) {
            if(stacked) {
                depthFace = labelFace = getMarker(bar);
            } else
            if(getDataIndex() < 0) {
                depthFace = getMarker(bar);
                labelFace = negative ? bar.getRightSide() : bar.getLeftSide();
            } else {
                depthFace = getMarker(bar);
                labelFace = negative ? bar.getLeftSide() : bar.getRightSide();
            }
        } else
        if(clustered) {
            if(horizontal) {
                labelFace = negative ? bar.getBottomSide() : bar.getTopSide();
            } else {
                labelFace = negative ? bar.getLeftSide() : bar.getRightSide();
            }
            depthFace = bar.getFrontSide();
        } else {
            depthFace = labelFace = bar.getFrontSide();
        }
        Axes3DView axes3dview = getSeriesState();
        Vector3D vec3 = axes3dview.getTempVector();
        // The one temporary vector is overwritten twice, so the label must be painted before the
        // depth face centre is read into it.
        labelFace.getCenter(vec3);
        slab.paintAt(projection, vec3.x, vec3.y, vec3.z);
        depthFace.getCenter(vec3);
        slab.computeDepth(projection, vec3.x, vec3.y, vec3.z);
        axes3dview.insertByDepth((DepthItem) slab);
    }

    public void paintRegion(Rgn rgn) {
        int i = getShapeCount();
        // Shapes are visited from the last index down to 0.
        while(i-- > 0) {
            paintRegionAt(rgn, i);
        }
    }

    public void paintRegionAt(Rgn rgn, int i) {
        SolidShape3D shape = getShape(i);
        PointArray region = null;
        // In a rotated view a side face is used once the rotation passes ±15, otherwise the front
        // face for compound bars or the style-selected face for plain ones; at right angles the
        // front face is always used.
        if(isRelative()) {
            region = getRangeLabel(shape, -15, 15);
            if(region == null) {
                if(shape.getKind() == 2) {
                    region = shape.getFrontFace(true);
                } else {
                    region = getLabel(shape);
                }
            }
        } else {
            region = shape.getFrontFace(true);
        }
        ChartRenderContext.addRegion(rgn, region);
    }
}
