package com.f1j.mvc;

import com.f1j.ui.UIComponent;
import com.quavivan.util.Obj;

/**
 * A controller for a layer drawn in another handle's view (the drawings of a sheet): the host
 * handle passes it the input first, and it chooses its own input handlers for the mouse.
 */
public class ViewController extends Obj
{

    /**
     * The host handle this layer is drawn in; getAdapter reaches the adapter through it.
     */
    protected final ShapeHandle host;
    /** what the layer draws (the sheet's drawing context) */
    protected final Object context;
    /** the handler used where no other applies */
    protected InputHandler defaultHandler;
    private InputHandler activeHandler;

    public ViewController(ShapeHandle host, Object context)
    {
        this.host = host;
        this.context = context;
    }

    public ShapeHandle getHost()
    {
        return host;
    }

    /** the adapter the host's view is shown through */
    public Adapter getAdapter()
    {
        return host.getHost();
    }

    public InputHandler getActiveHandler()
    {
        return activeHandler;
    }

    /**
     * A null handler makes chooseHandler and handleKeyPress pass every event on.
     */
    public void setActiveHandler(InputHandler handler)
    {
        activeHandler = handler;
    }

    /**
     * Puts the handler for the mouse into result[0]: the active handler while it tracks a drag.
     */
    protected boolean chooseHandler(InputHandler[] result)
    {
        // Only a handler still tracking a drag keeps the mouse. On false, result[0] is left as the
        // caller set it.
        if (activeHandler != null && activeHandler.isTracking())
        {
            result[0] = activeHandler;
            return true;
        }
        return false;
    }

    /**
     * Puts the handler that takes a drop into result[0]; the base layer takes no drops.
     */
    protected boolean chooseDropTarget(InputHandler[] result)
    {
        return false;
    }

    /** input from a component the layer owns; the base layer owns none */
    public boolean handleEvent(UIComponent source)
    {
        return false;
    }

    /**
     * Escape cancels the drag of the active handler.
     */
    public boolean handleKeyPress(UIComponent source, int keyCode)
    {
        // Escape is consumed only while a drag is in progress; otherwise it is left to the host.
        if (keyCode == 27 && activeHandler != null && activeHandler.isTracking())
        {
            activeHandler.cancel();
            return true;
        }
        return false;
    }

    /** typed characters; the base layer takes none */
    public boolean handleCharTyped(UIComponent source, char ch)
    {
        return false;
    }
}
