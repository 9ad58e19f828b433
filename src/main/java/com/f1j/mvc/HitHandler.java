package com.f1j.mvc;

/**
 * A controller tool found by hit testing the item under the mouse.
 */
public class HitHandler extends ControllerTool
{

    public HitHandler(Controller controller, short cursor, boolean autoScroll)
    {
        // Unless a subclass overrides matches, it never matches, so PivotHandlerBase never picks
        // it.
        super(controller, cursor, autoScroll);
    }
}
