package com.quavivan.paint;

import java.util.ArrayList;

import com.quavivan.util.CopyInfo;
import com.quavivan.util.Obj;

/**
 * Keeps the anchors that tie items (drawings) to a grid whose coordinates are longs, and finds
 * the anchors in an area. Right and bottom edges are exclusive.
 */
public class Layout extends Obj
{

    /** how an anchored item follows the grid when rows and columns change */
    public static final class LayoutStyle
    {
        /**
         * Codes are 0, 1 and 2. The constructor is private, so these three are the only instances
         * and can be compared by identity.
         */
        public static final LayoutStyle MOVE_AND_SIZE = new LayoutStyle(0);
        public static final LayoutStyle MOVE = new LayoutStyle(1);
        public static final LayoutStyle FREE = new LayoutStyle(2);

        private final int code;

        private LayoutStyle(int code)
        {
            this.code = code;
        }

        public int getCode()
        {
            return code;
        }
    }

    /**
     * The anchors found in an area, handed out one by one. touch ends the walk.
     */
    public static class LayoutBox extends Obj
    {
        private final LayoutVisitor[] found;
        private int pos;

        LayoutBox(LayoutVisitor[] found)
        {
            this.found = found;
        }

        public boolean hasNext()
        {
            // found is fixed when the box is made, so anchors added or removed later are not seen.
            return pos < found.length;
        }

        public LayoutVisitor next()
        {
            return found[pos++];
        }

        public int size()
        {
            return found.length;
        }

        /** ends the walk; the box hands out nothing more */
        public void touch()
        {
            pos = found.length;
        }
    }

    private final ArrayList anchors = new ArrayList();
    /**
     * Shared by every find call, so finds on one layout must not overlap.
     */
    private final LongRect scratch = new LongRect();

    /**
     * A new anchor of the item laid out on the box (left, top) to (right, bottom), attached to
     * this layout.
     */
    public LayoutVisitor createAnchorAt(long left, long top, long right, long bottom, LayoutItem item)
    {
        // The item chooses the anchor kind.
        LayoutVisitor anchor = item.createAnchor(this);
        LongRect box = new LongRect();
        box.set(left, top, right, bottom);
        // The anchor is laid out before it is added, so it already has its box when attach runs.
        anchor.layout(box);
        add(anchor);
        return anchor;
    }

    public void add(LayoutVisitor anchor)
    {
        anchors.add(anchor);
        // The anchor is attached only after it is in the list.
        anchor.attach(this);
    }

    public void remove(LayoutVisitor anchor)
    {
        // detach runs only for an anchor that was in the list, so removing an unknown anchor or
        // removing one twice does nothing.
        if (anchors.remove(anchor))
            anchor.detach(this);
    }

    public int getAnchorCount()
    {
        return anchors.size();
    }

    public LayoutVisitor getAnchor(int i)
    {
        return (LayoutVisitor) anchors.get(i);
    }

    /**
     * The anchors of item (of any item when null) that show in the box.
     */
    public LayoutBox findAnchors(LayoutItem item, long left, long top, long right, long bottom)
    {
        scratch.set(left, top, right, bottom);
        ArrayList hits = new ArrayList();
        collect(item, scratch, hits);
        // Returns a snapshot array, not a live view.
        return new LayoutBox((LayoutVisitor[]) hits.toArray(new LayoutVisitor[hits.size()]));
    }

    /**
     * The anchors of item that show in either of two boxes, each anchor once.
     */
    public LayoutBox findAnchorsBetween(LayoutItem item, long left1, long top1, long right1, long bottom1,
            long left2, long top2, long right2, long bottom2)
    {
        ArrayList hits = new ArrayList();
        scratch.set(left1, top1, right1, bottom1);
        collect(item, scratch, hits);
        scratch.set(left2, top2, right2, bottom2);
        // scratch is overwritten only after the first box has been collected.
        collect(item, scratch, hits);
        return new LayoutBox((LayoutVisitor[]) hits.toArray(new LayoutVisitor[hits.size()]));
    }

    private void collect(LayoutItem item, LongRect box, ArrayList hits)
    {
        for (int i = 0; i < anchors.size(); i++)
        {
            LayoutVisitor a = (LayoutVisitor) anchors.get(i);
            // A null item matches every anchor, and items are compared by identity. The contains
            // check keeps an anchor found in both boxes from appearing twice.
            if ((item == null || a.getLayoutItem() == item) && a.isVisible(box) && !hits.contains(a))
                hits.add(a);
        }
    }

    /**
     * A copy of an anchor for a copied layout.
     */
    protected LayoutVisitor cloneAnchor(LayoutVisitor anchor, CopyInfo info)
    {
        return (LayoutVisitor) anchor.clone(info);
    }
}
