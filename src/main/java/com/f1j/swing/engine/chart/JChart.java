package com.f1j.swing.engine.chart;

import com.f1j.chart.ChartDocument;
import com.f1j.chart.ChartModel;
import com.f1j.chart.ChartModelImpl;
import com.f1j.swing.common.Adapter;
import com.f1j.swing.common.Panel;
import com.quavivan.util.Group;

import java.awt.Dimension;

/**
 * Swing component that shows a chart on its own (previews in the chart dialogs and wizard).
 */
public class JChart extends Panel {

    public static final long serialVersionUID = 1L;
    private transient ChartModelImpl model;

    public JChart() {
        // No document: an empty chart with a group of its own.
        this(null, new Group());
    }

    JChart(final ChartDocument document, final Group group) {
        final Adapter adapter = new Adapter();
        this.model = new ChartModelImpl(document, group, adapter);
        this.initialize(adapter);
    }

    /**
     * A chart showing the given chart document.
     */
    public static JChart create(final ChartDocument document) {
        // Each chart gets a new group of its own.
        return new JChart(document, new Group());
    }

    /**
     * A chart of the given data with the given preferred size in pixels.
     */
    public static JChart create(final ChartDocument document, final int width, final int height) {
        final JChart chart = create(document);
        final Dimension size = new Dimension(width, height);
        // Both sizes are set, so the chart has its size before any layout places it.
        chart.setPreferredSize(size);
        chart.setSize(size);
        return chart;
    }

    public ChartModel getChartModel() {
        return this.model;
    }
}
