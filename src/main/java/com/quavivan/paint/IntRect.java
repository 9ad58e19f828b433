/*
 * Stores two points (x1, y1) and (x2, y2) in any order. The edge getters and fillBounds sort them
 * with min and max, so the points (50, 10) and (20, 30) give left 20, top 10, width 30 and height
 * 20. contains tests whether a point is near the line between the two points, not whether it lies
 * inside the area.
 */
package com.quavivan.paint;

import com.f1j.math.MathUtil;
import com.quavivan.util.Obj;

public class IntRect extends Obj
{

    public int x1;
    public int y1;
    public int x2;
    public int y2;

    public IntRect()
    {
    }

    public boolean contains(int x, int y)
    {
        return MathUtil.isNearSegment(x1, y1, x2, y2, x, y);
    }

    public HitRect fillBounds(HitRect rect)
    {
        rect.set(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        return rect;
    }

    public int getRight()
    {
        return Math.max(x1, x2);
    }

    public int getBottom()
    {
        return Math.max(y1, y2);
    }

    public int getLeft()
    {
        return Math.min(x1, x2);
    }

    public int getTop()
    {
        return Math.min(y1, y2);
    }

    public void set(int x1, int y1, int x2, int y2)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public void setFromPoints(Offset p1, Offset p2)
    {
        x1 = p1.horizontal;
        y1 = p1.vertical;
        x2 = p2.horizontal;
        y2 = p2.vertical;
    }
}
