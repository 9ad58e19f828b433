/*
 * Receives chart notifications: eight callbacks take a ChartEvent for a changed part such as axis,
 * data, legend or title, while modified and onRefresh take no argument.
 */
package com.f1j.chart;

import java.util.EventListener;

public interface ChartListener extends EventListener {
    void axisChanged(ChartEvent event);

    void chartChanged(ChartEvent event);

    void dataChanged(ChartEvent event);

    void dataPointChanged(ChartEvent event);

    void legendChanged(ChartEvent event);

    void modified();

    void plotChanged(ChartEvent event);

    void seriesChanged(ChartEvent event);

    void titleChanged(ChartEvent event);

    void onRefresh();
}
