package com.quavivan.paint;

import com.quavivan.util.Obj;

/**
 * One level of the chain of objects a painter is painting through (a chart, its plot, a
 * series): its style code, its owner and the colours it paints with. Painter.setPath pushes a
 * link, Painter.advancePath goes back to the link it was pushed over.
 */
public class PathLink extends Obj
{

    /**
     * Fixed for the link's life; owner and colours can be replaced.
     */
    private final short code;
    private Object owner;
    private int[] colors;
    private PathLink next;

    public PathLink(short code)
    {
        this.code = code;
    }

    /**
     * A new link with the style code.
     */
    public static PathLink create(short code)
    {
        return new PathLink(code);
    }

    public short getCode()
    {
        return code;
    }

    public Object getOwner()
    {
        return owner;
    }

    public void setOwner(Object owner)
    {
        this.owner = owner;
    }

    public int[] getColors()
    {
        return colors;
    }

    public void setColors(int[] colors)
    {
        // The array itself is kept, so later changes by the caller show here.
        this.colors = colors;
    }

    /** the link this one was pushed over */
    public PathLink next()
    {
        return next;
    }

    /**
     * Package-private: only classes in this package relink the chain.
     */
    void setNext(PathLink next)
    {
        this.next = next;
    }
}
