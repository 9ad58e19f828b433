package com.f1j.chart.threed;

/**
 * The point buffer a 3-D view keeps for its line, area and step series while the chart is drawn
 * at a 3-D level; cleared when the view leaves those levels.
 */
class LegendBar extends PointBuffer3D {

    /**
     * Empties the buffer: no points, open.
     */
    void clear() {
        // The arrays are kept and only count drops to zero, so the next fill reuses them.
        reset(0, false);
    }
}
