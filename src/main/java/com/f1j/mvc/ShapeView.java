package com.f1j.mvc;

import com.quavivan.paint.HitRect;
import com.quavivan.paint.LineBreaker;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Palette;
import com.quavivan.util.F1Exception;
import com.quavivan.util.Group;
import com.quavivan.util.Obj;
import com.quavivan.util.TextBuffer;

/**
 * A view of a model, shown through an Adapter. It keeps its bounds in the adapter's pixels and
 * paints itself through a Painter the adapter supplies.
 */
public abstract class ShapeView extends Obj
{

    protected Model model;
    /** the adapter this view is shown through */
    protected Adapter view;
    private ShapeView peer;
    private final HitRect bounds = new HitRect();
    private boolean valid;
    private boolean destroyed;
    private int lockCount;
    private boolean invertOnDrag = true;

    public ShapeView(Model model, Adapter adapter)
    {
        this.model = model;
        this.view = adapter;
    }

    /**
     * Puts the view into its starting state: not destroyed, no size, to be laid out.
     */
    protected void initialize()
    {
        destroyed = false;
        valid = false;
        // valid is already false, so the next validate lays out whatever bounds are set by then.
        bounds.set(0, 0, 0, 0);
    }

    public abstract void paint(Painter painter, int x, int y, int width, int height);

    /**
     * Paints a selection layer drawn apart from the view's content.
     */
    public void paintSelections(Painter painter)
    {
        // a view without a separate selection layer paints its selection in paint
    }

    /** the tip text at (x, y); a view without tips has none */
    public String getToolTipText(int x, int y)
    {
        return null;
    }

    public abstract Palette getPalette();

    public Model getModel()
    {
        return model;
    }

    public Adapter getAdapter()
    {
        return view;
    }

    public ShapeHandle getController()
    {
        // Null while the view is shown through no adapter.
        return view == null ? null : view.getController();
    }

    public Group getGroup()
    {
        // Needs a model; the result is null when the model is in no group.
        return model.getGroup();
    }

    /** the view this one is embedded in, if any */
    public ShapeView getPeer()
    {
        return peer;
    }

    public void setPeer(ShapeView peer)
    {
        this.peer = peer;
    }

    public void setBounds(int x, int y, int width, int height)
    {
        // Only a real change marks the layout stale; setting the same bounds keeps a valid layout.
        if (x != bounds.x || y != bounds.y || width != bounds.width || height != bounds.height)
        {
            bounds.set(x, y, width, height);
            valid = false;
        }
    }

    public void getBounds(HitRect r)
    {
        r.copyFrom(bounds);
    }

    public int getWidth()
    {
        return bounds.width;
    }

    public int getHeight()
    {
        return bounds.height;
    }

    public int getPreferredWidth()
    {
        return bounds.width;
    }

    public int getPreferredHeight()
    {
        return bounds.height;
    }

    /** marks the layout out of date; validate lays it out again */
    public void refresh()
    {
        valid = false;
    }

    public void validate()
    {
        if (!valid)
        {
            // Set before layout, so a validate called during layout does not recurse; a refresh
            // during layout leaves it stale for the next validate.
            valid = true;
            layout();
        }
    }

    /**
     * Lays the view out for its bounds; views with parts to place override it.
     */
    protected void layout()
    {
    }

    public boolean isValid()
    {
        return valid;
    }

    /** a view is active while it is shown through an adapter and not destroyed */
    public boolean isActive()
    {
        return view != null && !destroyed;
    }

    public void destroy()
    {
        destroyed = true;
    }

    public boolean isDestroyed()
    {
        return destroyed;
    }

    /**
     * A painter for the view outside a paint call; give it back with releasePainter.
     */
    public Painter acquirePainter()
    {
        // Needs an adapter; a view with none throws NullPointerException.
        return view.acquirePainter();
    }

    public void releasePainter(Painter p)
    {
        view.releasePainter(p);
    }

    /**
     * Whether drags show inverted lines while the mouse moves (else they apply on release).
     */
    public boolean isInvertOnDrag()
    {
        return invertOnDrag;
    }

    public void setInvertOnDrag(boolean invert)
    {
        invertOnDrag = invert;
    }

    /**
     * Tells the user of an error in an action on the view, in a message box with an OK button.
     */
    public void reportError(F1Exception e)
    {
        // With no adapter the error is not shown at all.
        if (view != null)
            view.messageBox(e.getMessage(), e.getClass().getName(), (short) 1);
    }

    /** takes the model's lock; each lock needs an unlock */
    public void lock()
    {
        model.getLock();
        // Counted after the model lock is taken, so a getLock that throws leaves the count
        // unchanged.
        lockCount++;
    }

    public void unlock()
    {
        lockCount--;
        model.releaseLock();
    }

    /**
     * Gives up every lock the current thread holds on the group and returns their number, for
     * rewindLock to take again, as around a modal dialog.
     */
    public int unwindLock()
    {
        // The returned count is what rewindLock takes back: two nested locks unwind to 2, and
        // rewindLock(2) takes both again.
        return getGroup().unwindLock();
    }

    public void rewindLock(int count)
    {
        getGroup().rewindLock(count);
    }

    /**
     * Line-break flags of the text, one per character; a view with its own breaking rules
     * overrides it. The base uses the line breaker of the group's locale.
     */
    public int[] lineFlagsFor(TextBuffer text)
    {
        // Uses the group's locale, so the model must be in a group.
        return LineBreaker.forLocale(getGroup().getUILocale()).breakFlags(null, text);
    }

    /** printing: the shapes of a view that prints page by page; a plain view has none */
    public int firstShapeIndex()
    {
        // -1 means no shape; nextShapeIndex returns -1 after the last one.
        return -1;
    }

    public int nextShapeIndex(int index)
    {
        return -1;
    }

    public ShapeView getShape(int index)
    {
        // A plain view has no shapes, so every index is out of range.
        throw new IndexOutOfBoundsException(String.valueOf(index));
    }

    /**
     * The page block that prints this shape, or null for a shape that prints nothing of its own.
     */
    public PageBlock createPageBlock(PrintSetup setup, boolean preview, Object printerJob, PrintController pc)
    {
        return null;
    }
}
