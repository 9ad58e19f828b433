package com.quavivan.paint;

import com.quavivan.util.Obj;

/**
 * An integer rectangle kept as origin and size. A laid-out item also carries its position along
 * a main axis (mainStart, weight) and across it (crossStart, extent).
 */
public class HitRect extends Obj
{

    public int x;
    public int y;
    public int width;
    public int height;

    /**
     * set, copyFrom and union never touch these layout fields.
     */
    public int mainStart;
    public int weight;
    public int crossStart;
    public int extent;

    public HitRect()
    {
    }

    public HitRect(int x, int y, int width, int height)
    {
        set(x, y, width, height);
    }

    public void set(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void copyFrom(HitRect r)
    {
        x = r.x;
        y = r.y;
        width = r.width;
        height = r.height;
    }

    public void copyFrom(Rect r)
    {
        x = r.left;
        y = r.top;
        // Rect stores far edges, so size is their difference: left 2 and right 10 give width 8.
        width = r.right - r.left;
        height = r.bottom - r.top;
    }

    public void setLocation(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void translate(int dx, int dy)
    {
        x += dx;
        y += dy;
    }

    /**
     * The zoom percent at which a width by height area fits into view (horizontal by vertical),
     * the smaller of the two ratios and at least 1.
     */
    public static int fitZoom(Offset view, int width, int height)
    {
        // An axis of zero or negative size is ignored, and when both are ignored the result is
        // 100. A view 800 by 600 fitting an area 1600 by 400 gives min(50, 150), which is 50.
        int zx = width > 0 ? view.horizontal * 100 / width : Integer.MAX_VALUE;
        int zy = height > 0 ? view.vertical * 100 / height : Integer.MAX_VALUE;
        int zoom = Math.min(zx, zy);
        // At least 1, so a tiny view never gives a zero zoom.
        return zoom == Integer.MAX_VALUE ? 100 : Math.max(zoom, 1);
    }

    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public int getRight()
    {
        return x + width;
    }

    public int getBottom()
    {
        return y + height;
    }

    public int getCenterX()
    {
        // Integer division rounds down: width 5 puts the centre at x + 2.
        return x + width / 2;
    }

    public int getCenterY()
    {
        return y + height / 2;
    }

    public int getHalfWidth()
    {
        return width / 2;
    }

    public int getHalfHeight()
    {
        return height / 2;
    }

    public int mainEnd()
    {
        return mainStart + weight;
    }

    public int crossEnd()
    {
        return crossStart + extent;
    }

    public boolean isEmpty()
    {
        // A zero or negative width or height counts as empty.
        return width <= 0 || height <= 0;
    }

    public boolean contains(int px, int py)
    {
        // Right and bottom edges are exclusive.
        return px >= x && px < x + width && py >= y && py < y + height;
    }

    public boolean contains(HitRect r)
    {
        // Shared edges still count as contained.
        return r.x >= x && r.y >= y && r.x + r.width <= x + width && r.y + r.height <= y + height;
    }

    /**
     * Strict test: rectangles that only share an edge do not intersect.
     */
    public boolean intersects(HitRect r)
    {
        return r.x < x + width && r.y < y + height && r.x + r.width > x && r.y + r.height > y;
    }

    /**
     * Like intersects, but rectangles touching along an edge count as overlapping.
     */
    public boolean overlaps(HitRect r)
    {
        return r.x <= x + width && r.y <= y + height && r.x + r.width >= x && r.y + r.height >= y;
    }

    public boolean sameAs(HitRect r)
    {
        return x == r.x && y == r.y && width == r.width && height == r.height;
    }

    /**
     * Grows each side by dx and dy; negative values shrink it.
     */
    public void inflate(int dx, int dy)
    {
        // inflate(2, 3) turns [10,10,20,20] into [8,7,24,26].
        x -= dx;
        y -= dy;
        width += dx * 2;
        height += dy * 2;
    }

    /**
     * Moves each side inward by the matching edge of margins.
     */
    public void inset(Rect margins)
    {
        x += margins.left;
        y += margins.top;
        // Margins wider than the rectangle give a negative size, which isEmpty reports as empty.
        width -= margins.left + margins.right;
        height -= margins.top + margins.bottom;
    }

    /**
     * An empty receiver takes r's bounds; an empty r changes nothing.
     */
    public void union(HitRect r)
    {
        union(r.x, r.y, r.x + r.width, r.y + r.height);
    }

    public void union(Rect r)
    {
        union(r.left, r.top, r.right, r.bottom);
    }

    private void union(int x1, int y1, int x2, int y2)
    {
        // A box of zero or negative size is ignored.
        if (x1 >= x2 || y1 >= y2)
            return;
        // An empty receiver is replaced rather than merged, so its old origin does not stretch the
        // union.
        if (isEmpty())
        {
            set(x1, y1, x2 - x1, y2 - y1);
            return;
        }
        // The far edges are taken before x and y change, because they depend on the old origin.
        int r = Math.max(x + width, x2);
        int b = Math.max(y + height, y2);
        x = Math.min(x, x1);
        y = Math.min(y, y1);
        width = r - x;
        height = b - y;
    }

    /**
     * The four corners, clockwise from the top left.
     */
    public PointArray toPolygon()
    {
        PointArray p = new PointArray(4);
        p.addPoint(x, y);
        p.addPoint(x + width, y);
        p.addPoint(x + width, y + height);
        p.addPoint(x, y + height);
        return p;
    }

    public String toString()
    {
        return "[" + x + "," + y + "," + width + "," + height + "]";
    }
}
