package com.f1j.mvc;

/**
 * A controller for a model shown inside another controller's view (a report over a sheet). Its
 * trackers are tried first; when none takes the mouse the parent controller's handlers are.
 */
public class ShapeController extends Controller
{

    private final Controller parent;

    public ShapeController(Controller parent, Model model)
    {
        // Shares the parent's view, but its model is set next, over the one taken from that view.
        super(parent.getView());
        this.parent = parent;
        this.model = model;
    }

    public Controller getParent()
    {
        return parent;
    }

    /**
     * Puts the tracker under the mouse into trackers[0]; the base has none of its own.
     */
    protected boolean findTracker(MouseTracker[] trackers)
    {
        return false;
    }

    protected boolean dispatchEvent(MouseTool[] actions)
    {
        MouseTracker[] trackers = new MouseTracker[1];
        if (findTracker(trackers) && trackers[0] != null)
        {
            actions[0] = trackers[0];
            return true;
        }
        // With no tracker under the mouse the parent decides, split tool included.
        return parent.dispatchEvent(actions);
    }
}
