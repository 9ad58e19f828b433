/*
 * A polygon, filled with its Slab3D group's fill, that joins the depth-sorted paint list; hit
 * tests use Face3D.contains.
 */
package com.f1j.chart.threed;

import com.f1j.chart.threed.paint.DepthItem;
import com.f1j.chart.threed.paint.Face3D;
import com.f1j.chart.threed.paint.PaintContext3D;
import com.quavivan.paint.Painter;
import com.quavivan.paint.PointArray;

public class Painter3D extends PointArray implements DepthItem {

    private Slab3D series;

    Painter3D(Slab3D series) {
        this.series = series;
    }

    public void paint(PaintContext3D projection) {
        Painter painter = projection.getPainter();
        series.getGroup().applyFill(painter);
        painter.fillPolygon(xpoints, ypoints, npoints);
    }

    public void paintOverlay(PaintContext3D projection) {
    }

    /**
     * The most negative finite float puts it at the extreme low end of depth ordering.
     */
    public float getDepth() {
        return -3.4028235E38F;
    }

    public boolean containsPoint(int x, int y) {
        return Face3D.contains(xpoints, ypoints, npoints, x, y);
    }
}
