package com.f1j.ss.report;

import com.f1j.mvc.MouseTool;
import com.f1j.ui.ChartEvent;
import com.quavivan.util.IdentifiedResource;

public class ReportCanvas extends ChartEvent {
   /**
    * Two distinct marker instances. They are compared by identity, not by content.
    */
   public static final IdentifiedResource ZERO_LISTENER = new IdentifiedResource() {};
   public static final IdentifiedResource EMPTY_LISTENER = new IdentifiedResource() {};
   /**
    * The drag kind of a drag that starts on a report range.
    */
   public static final IdentifiedResource DRAG = new IdentifiedResource() {};

    /** The event of a press on a band tab: where, whether it asks for the menu, and the clicks. */
    public ReportCanvas(MouseTool expected, Object context) {
        super(expected, context);
        this.x = expected.getX();
        this.y = expected.getY();
        this.popupTrigger = expected.getOwner().isPopupTrigger();
        this.clickKind = expected.getOwner().getHost().getClickCount() > 1 ? DOUBLE_CLICK : CLICK;
    }
}
