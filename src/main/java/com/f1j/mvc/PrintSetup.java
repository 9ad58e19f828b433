package com.f1j.mvc;

import com.quavivan.util.Obj;

/**
 * The page setup of a print run: paper size and side margins in inches, top and bottom margins
 * in twips, the rows per page and whether gridlines print. printing is set while a run is under
 * way.
 */
public class PrintSetup extends Obj
{

    public boolean printing;
    private double paperWidth = 8.5;
    private double paperHeight = 11.0;
    private double marginLeft = 0.75;
    private double marginRight = 0.75;
    private double marginTop = 1440;
    private double marginBottom = 1440;
    private int rowCount;
    private boolean gridlines;

    public double getPaperWidth()
    {
        return paperWidth;
    }

    public void setPaperWidth(double w)
    {
        paperWidth = w;
    }

    public double getPaperHeight()
    {
        return paperHeight;
    }

    public void setPaperHeight(double h)
    {
        paperHeight = h;
    }

    public double getMarginLeft()
    {
        return marginLeft;
    }

    public void setMarginLeft(double m)
    {
        marginLeft = m;
    }

    public double getMarginRight()
    {
        return marginRight;
    }

    public void setMarginRight(double m)
    {
        marginRight = m;
    }

    public double getMarginTop()
    {
        return marginTop;
    }

    public double getMarginBottom()
    {
        return marginBottom;
    }

    public void setVerticalMargins(double bottom, double top)
    {
        marginBottom = bottom;
        marginTop = top;
    }

    public int getRowCount()
    {
        return rowCount;
    }

    public void setRowCount(int n)
    {
        rowCount = n;
    }

    public boolean hasGridlines()
    {
        return gridlines;
    }

    public void setGridlines(boolean b)
    {
        gridlines = b;
    }
}
