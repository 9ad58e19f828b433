package com.f1j.mvc;

import com.quavivan.util.Obj;

/**
 * Finds the mouse handler of a table drawn in a controller's view (a pivot table): the table's
 * default handler when it matches, and the header handlers that subclasses add.
 */
public abstract class PivotHandlerBase extends Obj
{

    protected final Controller controller;
    protected final Object table;

    public PivotHandlerBase(Controller controller, Object table)
    {
        this.controller = controller;
        this.table = table;
    }

    /** the handler used where no more specific handler matches */
    protected abstract HitHandler getDefaultHandler();

    protected boolean findMouseHandler(MouseHandler[] handlers)
    {
        // Header handlers are tried first, so a header cell's handler wins over the default one.
        if (findHeaderHandler(handlers))
        {
            return true;
        }
        HitHandler h = getDefaultHandler();
        // A null or non-matching default handler leaves handlers[0] untouched and returns false.
        if (h != null && h.matches())
        {
            handlers[0] = h;
            return true;
        }
        return false;
    }

    /**
     * Handlers of the table's header cells; the base table has no header handlers.
     */
    protected boolean findHeaderHandler(MouseHandler[] handlers)
    {
        return false;
    }
}
