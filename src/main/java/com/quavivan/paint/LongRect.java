/*
 * Axis-aligned rectangle with long edges whose right and bottom edges lie outside the area. Width
 * is right minus left, and isEmpty holds when either size is zero or negative. Its methods test
 * containment, overlap and equality, move the rectangle, grow it to cover other boxes and fill it
 * from a HitRect.
 */
package com.quavivan.paint;

import com.quavivan.util.Obj;

public class LongRect extends Obj
{

    public long left;
    public long top;
    public long right;
    public long bottom;

    public LongRect()
    {
    }

    public boolean contains(LongRect other)
    {
        return other.left >= left && other.right <= right && other.top >= top && other.bottom <= bottom;
    }

    public void copyFrom(LongRect other)
    {
        left = other.left;
        top = other.top;
        right = other.right;
        bottom = other.bottom;
    }

    public boolean sameAs(LongRect other)
    {
        return left == other.left && top == other.top && right == other.right && bottom == other.bottom;
    }

    public long getHeight()
    {
        return bottom - top;
    }

    public long getWidth()
    {
        return right - left;
    }

    public boolean isEmpty()
    {
        return left >= right || top >= bottom;
    }

    public void offset(long dx, long dy)
    {
        left += dx;
        right += dx;
        top += dy;
        bottom += dy;
    }

    public void set(long left, long top, long right, long bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void setFromBounds(HitRect rect)
    {
        left = rect.x;
        top = rect.y;
        // HitRect gives an origin and a size, so the far edges are derived from them: x 5 with
        // width 10 gives right 15.
        right = left + rect.width;
        bottom = top + rect.height;
    }

    public String toString()
    {
        return super.toString();
    }

    public void unionWith(LongRect other)
    {
        extend(other.left, other.top, other.right, other.bottom);
    }

    public void extend(long left, long top, long right, long bottom)
    {
        if(left < this.left)
            this.left = left;
        if(right > this.right)
            this.right = right;
        if(top < this.top)
            this.top = top;
        if(bottom > this.bottom)
            this.bottom = bottom;
    }

    public long getArea()
    {
        // A negative width or height gives a negative or mixed-sign area instead of zero.
        return getHeight() * getWidth();
    }

    public boolean intersects(LongRect other)
    {
        // The comparisons are strict, so boxes that only share an edge do not intersect: a right
        // edge of 10 against another box's left edge of 10 gives false.
        return other.left < right && other.top < bottom && other.right > left && other.bottom > top;
    }
}
