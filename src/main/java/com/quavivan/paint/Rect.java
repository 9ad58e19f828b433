package com.quavivan.paint;

import com.quavivan.util.Obj;

/**
 * An integer rectangle kept as its four edges. Edges are half-open: right and bottom lie outside
 * the area.
 */
public class Rect extends Obj
{

    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect()
    {
    }

    public Rect(int left, int top, int right, int bottom)
    {
        set(left, top, right, bottom);
    }

    public Rect(Rect src)
    {
        copyFrom(src);
    }

    public void set(int left, int top, int right, int bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void copyFrom(Rect r)
    {
        left = r.left;
        top = r.top;
        right = r.right;
        bottom = r.bottom;
    }

    public void copyFrom(HitRect r)
    {
        left = r.x;
        top = r.y;
        // Width and height are added because right and bottom lie outside the area.
        right = r.x + r.width;
        bottom = r.y + r.height;
    }

    /**
     * The long edges are narrowed to int.
     */
    public void copyFrom(LongRect r)
    {
        // Values outside int range keep only their low 32 bits.
        left = (int) r.left;
        top = (int) r.top;
        right = (int) r.right;
        bottom = (int) r.bottom;
    }

    public int getWidth()
    {
        return right - left;
    }

    public int getHeight()
    {
        return bottom - top;
    }

    public boolean isEmpty()
    {
        // Inverted edges count as empty too.
        return left >= right || top >= bottom;
    }

    public boolean contains(int x, int y)
    {
        return x >= left && x < right && y >= top && y < bottom;
    }

    /**
     * True when the box from (x1, y1) to (x2, y2) lies wholly inside.
     */
    public boolean contains(int x1, int y1, int x2, int y2)
    {
        // x2 and y2 may equal right and bottom since those edges are outside.
        return x1 >= left && x2 <= right && y1 >= top && y2 <= bottom;
    }

    public boolean contains(Rect r)
    {
        return contains(r.left, r.top, r.right, r.bottom);
    }

    /**
     * Grows each side by dx and dy; negative values shrink it.
     */
    public void inflate(int dx, int dy)
    {
        // Width grows by 2 * dx and height by 2 * dy.
        left -= dx;
        right += dx;
        top -= dy;
        bottom += dy;
    }

    public void offset(int dx, int dy)
    {
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
    }

    /**
     * Clips this rectangle to the box and returns true when something is left.
     */
    public boolean intersect(int x1, int y1, int x2, int y2)
    {
        // Edges change even when nothing is left; a disjoint box leaves inverted edges, which
        // isEmpty reports as empty.
        if (x1 > left)
            left = x1;
        if (y1 > top)
            top = y1;
        if (x2 < right)
            right = x2;
        if (y2 < bottom)
            bottom = y2;
        return left < right && top < bottom;
    }

    public boolean intersect(Rect r)
    {
        return intersect(r.left, r.top, r.right, r.bottom);
    }

    /**
     * Sets this rectangle to the common part of a and b and returns true when it is not empty.
     */
    public boolean intersect(Rect a, Rect b)
    {
        copyFrom(a);
        return intersect(b);
    }

    /**
     * Strict test: boxes that only share an edge do not intersect.
     */
    public boolean intersects(int x1, int y1, int x2, int y2)
    {
        // Example: with right 10, a box from x1 = 10 does not intersect but does overlap.
        return x1 < right && y1 < bottom && x2 > left && y2 > top;
    }

    /**
     * Like intersects, but boxes that touch along an edge count as overlapping.
     */
    public boolean overlaps(int x1, int y1, int x2, int y2)
    {
        return x1 <= right && y1 <= bottom && x2 >= left && y2 >= top;
    }

    /**
     * An empty receiver takes r's edges; an empty r changes nothing.
     */
    public void union(Rect r)
    {
        // Tested first so an empty r's edges never stretch this rectangle.
        if (r.isEmpty())
            return;
        if (isEmpty())
        {
            copyFrom(r);
            return;
        }
        if (r.left < left)
            left = r.left;
        if (r.top < top)
            top = r.top;
        if (r.right > right)
            right = r.right;
        if (r.bottom > bottom)
            bottom = r.bottom;
    }

    public String toString()
    {
        return "[" + left + "," + top + "," + right + "," + bottom + "]";
    }
}
