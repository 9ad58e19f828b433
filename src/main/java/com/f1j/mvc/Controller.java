package com.f1j.mvc;

/**
 * The handle of a view with its own set of mouse handlers: on each press or move it asks
 * findMouseHandler for the handler under the mouse.
 */
public class Controller extends ShapeHandle
{

    private final ShapeView view;
    /** the tool that drags the split bars of a GridView */
    private MouseTool splitTool;

    public Controller(ShapeView view)
    {
        // A null view gives a controller with no model.
        super(view == null ? null : view.getModel());
        this.view = view;
    }

    /**
     * The view this controller was made for, even before an adapter shows it.
     */
    public ShapeView getView()
    {
        return view;
    }

    /**
     * Puts the handler under the mouse into handlers[0]; the base controller has none of its own.
     */
    protected boolean findMouseHandler(MouseHandler[] handlers)
    {
        return false;
    }

    protected boolean dispatchEvent(MouseTool[] actions)
    {
        // the split bars of a view that has them are dragged before anything else is hit
        if (view instanceof GridView && (splitTool == null ? splitTool = new DragSelectTool(this) : splitTool).hitTest())
        {
            // The split tool is made on the first dispatch over a GridView and reused after that.
            actions[0] = splitTool;
            return true;
        }
        MouseHandler[] handlers = new MouseHandler[1];
        // A handler search that succeeds but leaves the slot null counts as no handler.
        if (findMouseHandler(handlers) && handlers[0] != null)
        {
            actions[0] = handlers[0];
            return true;
        }
        return false;
    }
}
