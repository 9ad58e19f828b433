/*
 * Paints a 3-D pie in two passes over the entries. The first pass sums the absolute values of
 * non-skipped points. The second pass gives each nonzero point a wedge with its share of 360
 * degrees, pushed out along the wedge's middle angle by its explosion and colored from its format
 * or the palette. Each wedge is projected and inserted into the pie view by depth.
 */
package com.f1j.chart.threed;

import com.f1j.chart.ChartModel2;
import com.f1j.chart.ChartSeriesFormat2;
import com.f1j.chart.ChartValidator;
import com.f1j.chart.DataPoint;
import com.f1j.chart.SeriesCollectionView;
import com.f1j.chart.threed.paint.PaintContext3D;
import com.f1j.chart.threed.paint.WedgeShape3D;
import com.f1j.chart.threed.paint.SolidShape3D;

/**
 * The wedges of a 3-D pie series (type 6), one per point, laid out as the flat pie lays out its
 * slices: each point takes its share of 360 degrees, clockwise from twelve o'clock turned by the
 * start angle of its group (and the rotation of the view), and an exploded point moves out from
 * the centre by its explosion, in percent of the radius.
 */
class Wedge3DSeries extends Series3DGroup {

    Wedge3DSeries(ChartModel2 model) {
        super(model);
    }

    public boolean accepts(SeriesCollectionView view) {
        return view.getParentType() == 6;
    }

    /** A pie shows its first series alone, as the flat pie does. */
    public boolean isVisible() {
        return super.isVisible() && getSeriesIndex() == 0;
    }

    SolidShape3D createShape() {
        return new WedgeShape3D();
    }

    public void paintSeries(PaintContext3D projection) {
        Pie3DView pie = (Pie3DView) getChartView();
        double total = 0;
        // Negative values count by size, so values 1 and -3 give a total of 4.
        for(int i = 0; i < count; i++) {
            DataPoint point = entryAt(i).point;
            if(point != null && !point.isSkipped())
                total += Math.abs(point.getValue());
        }
        // With nothing to share, no wedge is built.
        if(total <= 0)
            return;
        // Twelve o'clock is the back of the pie (-z); the angles run clockwise from the +x side.
        double angle = getSeriesGroup().getStartAngle() + pie.getChartOptions().getDepthY() - 90;
        for(int i = 0; i < count; i++) {
            DataPoint point = entryAt(i).point;
            // Skipped and zero points use no angle, so the next wedge starts where the last drawn
            // one ended.
            if(point == null || point.isSkipped() || point.getValue() == 0)
                continue;
            // With values 1 and -3, the sweeps are 90 and 270 degrees.
            double sweep = 360 * Math.abs(point.getValue()) / total;
            double middle = Math.toRadians(angle + sweep / 2);
            // An explosion of 25 moves the wedge 0.25 of the radius along its middle angle.
            float out = point.getExplosion() / 100F;
            // This is the same choice getFormatOwner makes.
            ChartSeriesFormat2 format = point.hasOwnFormat() ? point.getFormatState() : series.model;
            WedgeShape3D wedge = (WedgeShape3D) getShape(i);
            wedge.buildWedge((float) Math.cos(middle) * out, (float) Math.sin(middle) * out, 1, pie.getPieHeight(), angle, sweep);
            // An automatic fill takes the palette color of the point's index, so each slice
            // differs.
            wedge.setPaletteIndex(format.fill.isAuto() ? ChartValidator.getPaletteColor(point.getIndex(), false) : format.fill.getForeColorIndex());
            wedge.transform(projection, (short) 0);
            pie.insertByDepth(wedge);
            angle += sweep;
        }
    }
}
