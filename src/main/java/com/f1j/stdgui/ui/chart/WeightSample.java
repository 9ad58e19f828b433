/*
 * Holds a LineFormat and creates the WeightSampleModel that previews its weight, then registers
 * that model with the adapter.
 */
package com.f1j.stdgui.ui.chart;

import com.f1j.chart.LineFormat;
import com.f1j.mvc.Adapter;

public class WeightSample {
    LineFormat format;
    public WeightSampleModel sample;

    public WeightSample(Adapter adapter, LineFormat lineformat) {
        // Assigned first because the WeightSampleModel constructor reads owner.format for its
        // group.
        format = lineformat;
        sample = new WeightSampleModel(this, adapter);
        adapter.init(sample, null);
    }
}
