package com.f1j.mvc;

import com.quavivan.util.IdentifiedResource;
import com.quavivan.util.Obj;

/**
 * One mouse gesture of a handle: begin on the press, drag while the mouse moves, drop on a
 * release after a move or click on a release in place, then end. hitTest tells whether the tool
 * applies at the mouse position.
 */
public class MouseTool extends Obj
{

    protected ShapeHandle owner;
    private short cursor;
    /** the view scrolls when the mouse leaves it during the gesture */
    protected boolean autoScroll;
    private IdentifiedResource target;
    private boolean tracking;
    private boolean canceled;
    private boolean moved;
    private int pressX;
    private int pressY;

    public MouseTool(ShapeHandle owner, short cursor, boolean autoScroll)
    {
        this(owner, cursor, autoScroll, null);
    }

    public MouseTool(ShapeHandle owner, short cursor, boolean autoScroll, IdentifiedResource target)
    {
        this.owner = owner;
        this.cursor = cursor;
        this.autoScroll = autoScroll;
        this.target = target;
    }

    public ShapeHandle getOwner()
    {
        return owner;
    }

    public ShapeView getView()
    {
        return owner.getView();
    }

    /** the resource events of this tool carry as their target */
    public IdentifiedResource getTarget()
    {
        return target;
    }

    public int getX()
    {
        // In the owner's view pixels; the owner must have a host.
        return owner.getMouseX();
    }

    public int getY()
    {
        return owner.getMouseY();
    }

    /** where the press started */
    public int getPressX()
    {
        return pressX;
    }

    public int getPressY()
    {
        return pressY;
    }

    public short getCursor()
    {
        return cursor;
    }

    public void setCursor(short cursor)
    {
        this.cursor = cursor;
    }

    public boolean isCanceled()
    {
        return canceled;
    }

    public boolean isTracking()
    {
        return tracking;
    }

    public boolean mouseDown()
    {
        // The gesture state is reset and the press point recorded before begin, so begin and later
        // drags can read it.
        canceled = false;
        moved = false;
        pressX = getX();
        pressY = getY();
        // When begin returns false the tool is not tracking: mouseMove then only hit tests and
        // mouseUp does nothing.
        tracking = begin();
        return tracking;
    }

    public boolean mouseMove()
    {
        if (!tracking)
            return hitTest();
        // Any move off the press point, even one that later returns to it, makes the release a
        // drop rather than a click.
        if (getX() != pressX || getY() != pressY)
            moved = true;
        return drag();
    }

    public boolean mouseUp()
    {
        if (!tracking)
            return false;
        // Cleared before drop or click, so a cancel from inside them does not run end a second
        // time.
        tracking = false;
        boolean done = moved ? drop() : click();
        // end runs after drop or click, whatever they return.
        end();
        return done;
    }

    public void cancel()
    {
        if (tracking)
        {
            tracking = false;
            // Stays true until the next press.
            canceled = true;
            end();
        }
    }

    /**
     * True when the tool applies at the mouse position. A plain tool applies wherever its handle
     * hands it the mouse.
     */
    public boolean hitTest()
    {
        return true;
    }

    /** the press; false refuses the gesture */
    public boolean begin()
    {
        return true;
    }

    /** the mouse moved with the button down */
    public boolean drag()
    {
        return true;
    }

    /** the release after the mouse moved */
    public boolean drop()
    {
        return true;
    }

    /** the release where the press was: for a plain tool the same as a drop */
    public boolean click()
    {
        // Falls back to drop, so a tool that overrides only drop handles both kinds of release.
        return drop();
    }

    /** after the release or a cancel, to clean up */
    public boolean end()
    {
        return true;
    }
}
