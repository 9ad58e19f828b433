package com.f1j.chart.threed;

import com.f1j.chart.ChartModel2;
import com.f1j.chart.ChartRenderContext;
import com.f1j.chart.ChartSeriesFormat2;
import com.f1j.chart.threed.paint.Face3D;
import com.f1j.chart.threed.paint.PaintContext3D;
import com.f1j.chart.threed.paint.Wall3D;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Palette;
import com.quavivan.paint.PointArray;

/**
 * A wall or the floor of a 3-D chart with its format. paint lays the box out flat in one
 * component, so one pair of its sides carries the wall; render fills that side unless the
 * format is empty, renderStatic draws its outline.
 */
class Wall3DView extends Wall3D {
    private final ChartModel2 model;
    /** 20 for the back wall, 21 for the side walls and the floor. */
    private final short type;
    private ChartSeriesFormat2 format;

    Wall3DView(ChartModel2 model, short type) {
        this.model = model;
        this.type = type;
    }

    void setSeriesGroup(ChartSeriesFormat2 format) {
        this.format = format;
    }

    /**
     * The side that carries the wall while the chart stands upright: the back.
     */
    Face3D getActive() {
        return getWallBounds(true);
    }

    /**
     * The side that carries the wall while the chart lies: the left side.
     */
    Face3D getInactive() {
        return getWallBounds(false);
    }

    void render(PaintContext3D context, ChartRenderContext renderContext) {
        // An empty format leaves the wall unfilled. With no format at all, the wall still takes
        // the automatic colour.
        if (format != null && format.isEmpty(true)) {
            return;
        }
        Face3D face = getFace();
        Painter painter = context.getPainter();
        if (painter == null) {
            return;
        }
        PointArray points = face.getPoints(false);
        // Fewer than three points enclose no area to fill.
        if (points.npoints < 3) {
            return;
        }
        // an automatic wall takes the window background, as an automatic chart area does
        int color = context.shade(format != null && !format.fill.isAuto() ? format.fill.getForeColorIndex() : Palette.SYSTEM_BACKGROUND, null);
        painter.setFillColor(1, color, color);
        painter.fillPolygon(points.xpoints, points.ypoints, points.npoints);
    }

    void renderStatic(PaintContext3D context) {
        Painter painter = context.getPainter();
        PointArray outline = getFace().getPoints(true);
        // Needs at least three points, as in render.
        if (painter != null && outline.npoints > 2) {
            painter.drawPolyline(outline.xpoints, outline.ypoints, outline.npoints);
        }
    }

    /**
     * The side with the largest projected area: of a box flat in one component only the two
     * sides across that component have any area.
     */
    private Face3D getFace() {
        // The candidates are both wall sides and one edge side.
        Face3D[] sides = {getWallBounds(true), getWallBounds(false), getWallEdge(true)};
        Face3D best = sides[0];
        // Starting below zero lets the first side win even when every area is zero. On a tie the
        // earlier side is kept.
        long bestArea = -1;
        for (int i = 0; i < sides.length; i++) {
            com.quavivan.paint.HitRect r = sides[i].getRect();
            // Computed in long so a large width times height cannot overflow int.
            long area = (long) r.width * r.height;
            if (area > bestArea) {
                bestArea = area;
                best = sides[i];
            }
        }
        return best;
    }
}
