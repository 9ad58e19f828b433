/*
 * Interface, extending Element2, for objects that attach to a Layout and detach from it. They are
 * measured, laid out, clipped and fit-tested against LongRect areas, and compared by distance and
 * overlap.
 */
package com.quavivan.paint;

import com.quavivan.util.Element2;

public interface LayoutVisitor extends Element2
{

    public abstract void attach(Layout layout);

    public abstract void detach(Layout layout);

    public abstract boolean isVisible(LongRect rect);

    public abstract Layout.LayoutStyle getLayoutStyle();

    public abstract LayoutItem getLayoutItem();

    public abstract long distanceTo(LayoutVisitor other);

    public abstract long overlapWith(LayoutVisitor other);

    public abstract long getExtent();

    public abstract void layout(LongRect rect);

    public abstract long measure(LongRect rect);

    public abstract void clip(LongRect rect);

    public abstract boolean canFit(LongRect rect);
}
