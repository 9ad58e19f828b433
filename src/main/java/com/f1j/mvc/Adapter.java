package com.f1j.mvc;

import com.f1j.ui.UIPanel;
import com.quavivan.paint.Painter;
import com.quavivan.util.Group;
import com.quavivan.util.Obj;
import com.quavivan.util.RscBase;

/**
 * Joins a view and the handle that takes its input to a window system. The window-system side
 * (a Swing panel) extends this class and supplies the mouse position, colours, cursors, painters
 * and print jobs.
 */
public abstract class Adapter extends Obj
{

    /**
     * Either may be null. The methods that read the view return null or 0 without one.
     */
    protected ShapeView view;
    protected ShapeHandle controller;

    public Adapter()
    {
    }

    /**
     * Attaches the view that paints and the handle that takes the input; either may be null.
     */
    public void init(ShapeView view, ShapeHandle controller)
    {
        // Both fields are set before setHost, so the handle sees a complete host.
        this.view = view;
        this.controller = controller;
        if (controller != null)
            controller.setHost(this);
    }

    public ShapeView getView()
    {
        return view;
    }

    public ShapeHandle getController()
    {
        return controller;
    }

    /**
     * The view's group, or null when no view is attached.
     */
    public Group getGroup()
    {
        return view == null ? null : view.getGroup();
    }

    /** the size the window system gave the view */
    public int getWidth()
    {
        // 0 while no view is attached.
        return view == null ? 0 : view.getWidth();
    }

    public int getHeight()
    {
        return view == null ? 0 : view.getHeight();
    }

    public abstract UIPanel getPanel();

    public abstract boolean isFocus();

    /**
     * Each getLock is meant to be matched by a releaseLock.
     */
    public abstract void getLock();

    public abstract void releaseLock();

    /** mouse position of the last input event, in view pixels */
    public abstract int getMouseX();

    public abstract int getMouseY();

    /** modifier keys and buttons of the last input event */
    public abstract boolean isShiftDown();

    public abstract boolean isControlDown();

    public abstract boolean isAltDown();

    public abstract boolean isLeftButtonDown();

    public abstract boolean isPopupTrigger();

    /** the clicks of the last press, 2 for a double click (a host that counts none has single ones) */
    public int getClickCount() { return 1; }

    /** the component under the mouse at the last mouse event */
    public abstract Object getMouseComponent();

    /** whether a click may move the selection (false while a tool holds it) */
    public abstract void setAllowChangeSelection(boolean allow);

    /**
     * Shows a message with the buttons named by the bits of style (1 OK, 2 Cancel, 4 Yes, 8 No)
     * and returns the bit of the button chosen.
     */
    public abstract int messageBox(String message, String title, short style);

    /** the locale id of the user interface */
    public abstract int getUILocale();

    /**
     * Asks for a text in a dialog; null when it is canceled. rows and columns size the field,
     * selStart and selEnd select part of the text (-1 for none).
     */
    public abstract String editText(String title, String text, int rows, int columns, int selStart, int selEnd);

    /** the rgb of palette or system colour index */
    public abstract int getRGB(int index);

    /**
     * A painter on the window system's surface, outside a paint call; give it back with
     * releasePainter.
     */
    public abstract Painter acquirePainter();

    public void releasePainter(Painter p)
    {
        // A null painter is ignored, so a failed acquire can still be given back.
        if (p != null)
            p.release();
    }

    /**
     * Registers the cursor whose image is the resource id and returns its cursor number.
     */
    public abstract short createCursor(RscBase rsc, int id);

    /**
     * A job that prints the view; printerJob is the window system's printer job or null.
     */
    public abstract PrintJob createPrintJob(PrintController pc, Object printerJob);

    public abstract PrintJob createPreviewJob(PrintController pc);

    /** The listeners of user-interface events of the host (none unless the host keeps them). */
    public com.f1j.ui.UIListener[] getUIListeners() { return new com.f1j.ui.UIListener[0]; }

    /**
     * The host forwards the input events of the component (a field of the sheet's editor) to its
     * listeners; a host that has no input listeners has nothing to forward.
     */
    public void addListeners(java.awt.Component component) { }

    /**
     * Undoes addListeners; it does nothing in this class.
     */
    public void removeListeners(java.awt.Component component) { }
}
