/*
 * A growable list of integer points stored as two parallel coordinate arrays that always share one
 * length, with translation, bounding box, point-in-polygon and equality over the first npoints
 * entries only. addPoint is the sole way to grow it: it reallocates both arrays together, so
 * callers that write xpoints or ypoints directly must keep both arrays at least npoints long.
 */
package com.quavivan.paint;

import com.quavivan.util.Obj;

/**
 * A growable list of integer points, kept as parallel coordinate arrays. Only the first npoints
 * entries are valid.
 */
public class PointArray extends Obj
{

    public int npoints;
    public int[] xpoints;
    public int[] ypoints;

    public PointArray()
    {
        this(4);
    }

    public PointArray(int capacity)
    {
        // Capacity is clamped to at least 1 so the doubling in addPoint never stays at zero;
        // PointArray(0) starts with room for one point.
        xpoints = new int[Math.max(capacity, 1)];
        ypoints = new int[Math.max(capacity, 1)];
    }

    public void addPoint(int x, int y)
    {
        // The arrays grow only when the next slot is past the end; both lengths are checked
        // because the fields are public and could be replaced separately.
        if (npoints == xpoints.length || npoints == ypoints.length)
        {
            // The capacity doubles, e.g. adding a fifth point to a full array of 4 makes both
            // arrays 8 long, and only the npoints valid entries are copied across.
            int size = Math.max(xpoints.length, npoints) * 2;
            int[] nx = new int[size];
            int[] ny = new int[size];
            System.arraycopy(xpoints, 0, nx, 0, npoints);
            System.arraycopy(ypoints, 0, ny, 0, npoints);
            xpoints = nx;
            ypoints = ny;
        }
        xpoints[npoints] = x;
        ypoints[npoints] = y;
        npoints++;
    }

    public void moveBy(int dx, int dy)
    {
        for (int i = 0; i < npoints; i++)
        {
            xpoints[i] += dx;
            ypoints[i] += dy;
        }
    }

    /**
     * The smallest rectangle holding every point; empty at the origin when there are no points.
     */
    public HitRect getBounds()
    {
        HitRect r = new HitRect();
        if (npoints == 0)
            return r;
        // The first point seeds all four extremes, so a single point gives a zero-size rectangle
        // at that point.
        int x1 = xpoints[0], y1 = ypoints[0], x2 = x1, y2 = y1;
        for (int i = 1; i < npoints; i++)
        {
            x1 = Math.min(x1, xpoints[i]);
            x2 = Math.max(x2, xpoints[i]);
            y1 = Math.min(y1, ypoints[i]);
            y2 = Math.max(y2, ypoints[i]);
        }
        // The rectangle is stored as origin plus size, e.g. points (1,5) and (4,2) give x 1, y 2,
        // width 3, height 3.
        r.set(x1, y1, x2 - x1, y2 - y1);
        return r;
    }

    /**
     * Whether (x, y) lies inside the polygon the points outline (even-odd rule).
     */
    public boolean contains(int x, int y)
    {
        boolean inside = false;
        // j trails i and starts at the last point, so the edge from the last point back to the
        // first closes the polygon.
        for (int i = 0, j = npoints - 1; i < npoints; j = i++)
        {
            // A ray is cast to the right of (x, y) and each edge that crosses it flips inside; the
            // division cannot be by zero because the edge only counts when its two ends lie on
            // opposite sides of y.
            if ((ypoints[i] > y) != (ypoints[j] > y)
                && x < (double) (xpoints[j] - xpoints[i]) * (y - ypoints[i]) / (ypoints[j] - ypoints[i]) + xpoints[i])
                inside = !inside;
        }
        return inside;
    }

    /**
     * Two arrays match only with the same points in the same order; spare capacity beyond npoints
     * is ignored.
     */
    public boolean sameAs(PointArray p)
    {
        if (p == null || p.npoints != npoints)
            return false;
        for (int i = 0; i < npoints; i++)
            if (p.xpoints[i] != xpoints[i] || p.ypoints[i] != ypoints[i])
                return false;
        return true;
    }
}
