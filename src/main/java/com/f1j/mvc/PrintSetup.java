package com.f1j.mvc;

import com.quavivan.util.Obj;

/**
 * The page setup of a print run in the slots PrintController and PrintJob read it from:
 * getMarginBottom and getMarginTop are the paper's width and height in twips (setVerticalMargins
 * sets both); getPaperHeight, getMarginLeft, getMarginRight and getPaperWidth are the left, right,
 * top and bottom margins in inches; getRowCount is the number of copies and hasGridlines tells a
 * landscape page. gridlines tells whether the cells' gridlines print. printing is set while a run
 * is under way.
 */
public class PrintSetup extends Obj
{

    public boolean printing;
    /**
     * Defaults by the class mapping: top and bottom margins 1 inch, left and right margins 0.75
     * inch.
     */
    private double paperWidth = 1;
    private double paperHeight = 0.75;
    private double marginLeft = 0.75;
    private double marginRight = 1;
    /**
     * At 1440 twips per inch, 15840 and 12240 are an 11 by 8.5 inch page; the top slot holds the
     * height and the bottom slot the width.
     */
    private double marginTop = 15840;
    private double marginBottom = 12240;
    /**
     * One copy by default.
     */
    private int rowCount = 1;
    private boolean landscape;
    public boolean gridlines;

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

    /**
     * bottom goes to the width slot and top to the height slot, as the class mapping reads them.
     */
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
        // Returns the landscape flag, not the public gridlines field.
        return landscape;
    }

    public void setGridlines(boolean b)
    {
        landscape = b;
    }
}
