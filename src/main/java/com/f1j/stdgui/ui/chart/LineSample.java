/*
 * Holds a LineFormat and creates the LineSampleModel that previews its dash style, then registers
 * that model with the adapter.
 */
package com.f1j.stdgui.ui.chart;

import com.f1j.chart.LineFormat;
import com.f1j.mvc.Adapter;

public class LineSample {
    LineFormat format;
    public LineSampleModel sample;

    public LineSample(Adapter adapter, LineFormat lineformat) {
        // Assigned first because the LineSampleModel constructor reads owner.format for its group.
        format = lineformat;
        sample = new LineSampleModel(this, adapter);
        adapter.init(sample, null);
    }
}
