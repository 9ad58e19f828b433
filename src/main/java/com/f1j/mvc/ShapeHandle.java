package com.f1j.mvc;

import com.f1j.ui.UIComponent;
import com.quavivan.util.Obj;

/**
 * Takes the input of a view from its Adapter and routes the mouse to tools. On a press the
 * handle asks dispatchEvent for the tool under the mouse and lets it track the gesture until the
 * release; while no button is down dispatchTrackEvent picks the tool that shows its cursor.
 */
public class ShapeHandle extends Obj
{

    /**
     * The kind of thing a mouse tool is looked up for (a move or a drop).
     */
    public static class ShapeMouse
    {
        private final String name;

        public ShapeMouse(String name)
        {
            this.name = name;
        }

        public String toString()
        {
            return name;
        }
    }

    protected Model model;
    private Adapter host;
    /** the tool tracking the current press, or null */
    protected MouseTool tracker;
    /** the tool under the mouse while no button is down, or null */
    private MouseTool hover;
    private boolean escapeEnabled = true;
    /** where the handle's view starts in its host's pixels (a chart in its frame on a sheet) */
    private int originX;
    private int originY;

    public ShapeHandle()
    {
    }

    public ShapeHandle(Model model)
    {
        this.model = model;
    }

    public Model getModel()
    {
        return model;
    }

    public void setHost(Adapter host)
    {
        // No offset: host pixels and view pixels coincide.
        setHost(host, 0, 0);
    }

    /** Takes the mouse of host, whose pixel (x, y) is the top left of this handle's view. */
    public void setHost(Adapter host, int x, int y)
    {
        this.host = host;
        originX = x;
        originY = y;
    }

    /** the mouse position in the pixels of this handle's view */
    public int getMouseX()
    {
        // Needs a host. For example, a host mouse x of 120 with an origin of 100 gives 20 in this
        // view.
        return host.getMouseX() - originX;
    }

    public int getMouseY()
    {
        return host.getMouseY() - originY;
    }

    public Adapter getHost()
    {
        return host;
    }

    public ShapeView getView()
    {
        return host == null ? null : host.getView();
    }

    public boolean isShiftDown()
    {
        return host != null && host.isShiftDown();
    }

    public boolean isControlDown()
    {
        return host != null && host.isControlDown();
    }

    public boolean isAltDown()
    {
        return host != null && host.isAltDown();
    }

    public boolean isLeftButtonDown()
    {
        return host != null && host.isLeftButtonDown();
    }

    public boolean isPopupTrigger()
    {
        return host != null && host.isPopupTrigger();
    }

    public boolean isTracking()
    {
        return tracker != null;
    }

    public MouseTool getTracker()
    {
        return tracker;
    }

    public boolean isEscapeEnabled()
    {
        return escapeEnabled;
    }

    public void setEscapeEnabled(boolean enabled)
    {
        escapeEnabled = enabled;
    }

    /**
     * Puts the tool for the mouse position into actions[0] and returns true, or returns false
     * when no tool applies. The base handle has no tools of its own.
     */
    protected boolean dispatchEvent(MouseTool[] actions)
    {
        return false;
    }

    /**
     * Like dispatchEvent, for the mouse moving with no button down.
     */
    protected boolean dispatchTrackEvent(MouseTool[] actions)
    {
        // Subclasses may override this to offer hover tools that differ from their press tools.
        return dispatchEvent(actions);
    }

    public void mouseDown()
    {
        // A new press first cancels any gesture left open, so two tools never track at once.
        if (tracker != null)
            cancelTracking();
        MouseTool[] actions = new MouseTool[1];
        // The tool becomes the tracker only if its mouseDown accepts; after a refused press
        // nothing tracks.
        if (dispatchEvent(actions) && actions[0] != null && actions[0].mouseDown())
            tracker = actions[0];
    }

    public void mouseMove()
    {
        if (tracker != null)
        {
            // During a press moves go to the tracker alone and hover is left unchanged; getCursor
            // prefers the tracker anyway.
            tracker.mouseMove();
            return;
        }
        MouseTool[] actions = new MouseTool[1];
        // With no button down the tool is looked up again on every move; hover is null where none
        // applies.
        hover = dispatchTrackEvent(actions) ? actions[0] : null;
        if (hover != null)
            hover.mouseMove();
    }

    public void mouseUp()
    {
        MouseTool t = tracker;
        // Cleared before mouseUp, so a press or cancel from inside the tool sees no gesture in
        // progress.
        tracker = null;
        if (t != null)
            t.mouseUp();
    }

    /**
     * A double click starts like a press; tools tell it apart by the adapter's click count.
     */
    public void doubleClick()
    {
        // Any open gesture is canceled, as on a press.
        mouseDown();
    }

    /**
     * Ends the gesture in progress without applying it.
     */
    public void cancelTracking()
    {
        MouseTool t = tracker;
        // Cleared before cancel, so the tool's end cannot reach this gesture again.
        tracker = null;
        if (t != null)
            t.cancel();
    }

    /**
     * The cursor of the tracking tool, else of the tool under the mouse; 0 is the default cursor.
     */
    public short getCursor()
    {
        MouseTool t = tracker != null ? tracker : hover;
        return t == null ? 0 : t.getCursor();
    }

    /**
     * Ends the edit in progress (commit keeps its text), before a command acts on the view. A
     * handle without an editor has nothing to end and reports success.
     */
    public boolean endEdit(boolean commit, boolean duringMouseEvent)
    {
        return true;
    }

    /**
     * Escape cancels the gesture in progress.
     */
    public boolean handleKey(UIComponent source, int keyCode)
    {
        // 27 is the Escape key code; it is taken only while a gesture is tracked and escape is
        // enabled.
        if (keyCode == 27 && tracker != null && escapeEnabled)
        {
            cancelTracking();
            return true;
        }
        return false;
    }

    /**
     * Typed characters are for the subclasses that edit; the base takes none.
     */
    public boolean handleKeyChar(UIComponent source, char ch)
    {
        return false;
    }

    /**
     * Input from a component (a field or list) that a subclass owns; the base takes none.
     */
    public boolean handleInput(UIComponent source)
    {
        return false;
    }
}
