package com.f1j.mvc;

import com.quavivan.util.IdentifiedResource;

/**
 * A mouse handler that follows the mouse over a view of its own (a report band, a chart) and
 * reports events with its target resource.
 */
public class MouseTracker extends MouseHandler
{

    public MouseTracker(ShapeHandle owner, short cursor, boolean autoScroll, IdentifiedResource target)
    {
        // Unlike the other handlers it always passes a target, which getTarget returns.
        super(owner, cursor, autoScroll, target);
    }
}
