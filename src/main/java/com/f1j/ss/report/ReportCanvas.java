package com.f1j.ss.report;

import com.f1j.chart.ChartContext;
import com.f1j.chart.ChartResource;
import com.f1j.mvc.MouseTool;
import com.f1j.ui.ChartEvent;
import com.quavivan.util.IdentifiedResource;

public class ReportCanvas extends ChartEvent {
   /**
    * Two distinct marker instances. They are compared by identity, not by content.
    */
   public static final ChartResource ZERO_LISTENER = new IdentifiedResource() {};
   public static final ChartResource EMPTY_LISTENER = new IdentifiedResource() {};
   /**
    * The drag kind of a drag that starts on a report range.
    */
   public static final IdentifiedResource DRAG = new IdentifiedResource() {};

    public ReportCanvas(MouseTool expected, ChartContext context) {
        super(expected, context);
    }
}
