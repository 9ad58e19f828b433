package com.f1j.mvc;

/**
 * A mouse handler of a handle that does not scroll the view while it drags.
 */
public class HandleTool extends MouseHandler
{

    public HandleTool(ShapeHandle owner, short cursor)
    {
        // autoScroll is always false here, so the view never scrolls during this tool's drag.
        super(owner, cursor, false);
    }
}
