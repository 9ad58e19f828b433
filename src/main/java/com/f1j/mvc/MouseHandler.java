package com.f1j.mvc;

import com.quavivan.util.IdentifiedResource;

/**
 * A tool that a controller offers the mouse when the mouse is over the thing it handles; matches
 * says whether it is.
 */
public class MouseHandler extends MouseTool
{

    public MouseHandler(ShapeHandle owner, short cursor, boolean autoScroll)
    {
        super(owner, cursor, autoScroll);
    }

    public MouseHandler(ShapeHandle owner, short cursor, boolean autoScroll, IdentifiedResource target)
    {
        super(owner, cursor, autoScroll, target);
    }

    /**
     * True when the mouse is over what this handler handles; hitTest asks the same.
     */
    public boolean matches()
    {
        // The base never matches, so its hitTest is false and controllers pass it over until a
        // subclass overrides this.
        return false;
    }

    public boolean hitTest()
    {
        return matches();
    }
}
