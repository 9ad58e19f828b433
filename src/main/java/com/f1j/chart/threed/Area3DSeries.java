package com.f1j.chart.threed;

import com.f1j.chart.ChartModel2;
import com.f1j.chart.PointList;
import com.f1j.chart.PointValues;
import com.f1j.chart.SeriesCollectionView;
import com.f1j.chart.threed.paint.PaintContext3D;
import com.f1j.chart.threed.paint.Vector3D;

/**
 * 3-D step series (type 3): a band like the 3-D area, but each value holds level across the
 * whole band of its category, so the upper and lower edges take two points per data point.
 */
class Area3DSeries extends Pie3DSeries {

    Area3DSeries(ChartModel2 model) {
        super(model);
    }

    public boolean accepts(SeriesCollectionView view) {
        return view.getParentType() == 3;
    }

    public void paintSeries(PaintContext3D projection) {
        Axis3D categoryAxis = getPrimaryAxis();
        Axis3D valueAxis = getSecondaryAxis();
        PointList points = getPoints();
        PointBuffer3D buffer = getSeriesState().refreshState();
        // Four slots per point, two on each edge. With 3 points n is 12: the upper edge fills 0 to
        // 5, the lower edge 6 to 11, and point 0 sets 0, 1, 11 and 10.
        int n = count * getStride();
        buffer.reset(n, true);
        Vector3D vec3 = buffer.getBaseVector();
        computeBarRange(vec3);
        boolean painted = false;
        for(int i = 0; i < count; i++) {
            PointValues values = points.getPoint(i);
            double category = values.getSecond();
            float x1 = categoryAxis.valueToCoord(category);
            // A step spans its whole category band, from the start of the category to the start of
            // the next one.
            float x2 = categoryAxis.valueToCoord(category + 1.0);
            float top = valueAxis.coordOf(values.getFirst(), false);
            float bottom = valueAxis.coordOf(values.getThird(), false);
            // A zero-height step is lifted by a hair, so its upper edge never lies on its lower
            // edge.
            if(bottom == top) {
                top += 1E-07F;
            }
            // The upper edge runs forwards, two points per step; the lower edge runs backwards
            // from the end, so the step at index 2i meets its lower point at n-1-2i.
            buffer.setPoint(2 * i, x1, top);
            buffer.setPoint(2 * i + 1, x2, top);
            buffer.setPoint(n - 1 - 2 * i, x1, bottom);
            buffer.setPoint(n - 2 - 2 * i, x2, bottom);
            // Uses |= rather than ||, so paintRange runs for every point even after one has
            // painted.
            painted |= paintRange(projection, vec3, (x1 + x2) / 2F, (top + bottom) / 2F, i);
        }

        buffer.setClosed(true);
        buffer.finish(true);
        paintShape(projection, buffer, painted);
    }

    short getStride() {
        return 4;
    }
}
