/*
 * A view of a region with size, position, a count and close.
 */
package com.f1j.chart;

public interface ChartRegion
{
    public abstract void setSize(int i, int j);

    public abstract void close();

    public abstract int getCount();

    public abstract void setPosition(int i, int j);
}
