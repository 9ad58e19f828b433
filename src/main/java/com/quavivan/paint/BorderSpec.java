package com.quavivan.paint;

import com.quavivan.util.Obj;

/**
 * The borders of one cell: a style code and a palette colour per side, and one diagonal style and
 * colour shared by the up and down diagonals. Style codes are those of the file format: 0 none,
 * 1 thin, 2 medium, 3 dashed, 4 dotted, 5 thick, 6 double, 7 hair, 8 medium dashed, 9 dash dot,
 * 10 medium dash dot, 11 dash dot dot, 12 medium dash dot dot, 13 slanted dash dot.
 */
public class BorderSpec extends Obj
{

    /**
     * BorderGrid compares each side against NONE to decide whether it replaces the line already
     * there.
     */
    public static final byte NONE = 0;
    public static final byte THIN = 1;

    public byte leftStyle;
    public byte leftColor;
    public byte rightStyle;
    public byte rightColor;
    public byte topStyle;
    public byte topColor;
    public byte bottomStyle;
    public byte bottomColor;
    public byte diagStyle;
    public byte diagColor;
    public boolean diagUp;
    public boolean diagDown;

    public void copyFrom(BorderSpec b)
    {
        leftStyle = b.leftStyle;
        leftColor = b.leftColor;
        rightStyle = b.rightStyle;
        rightColor = b.rightColor;
        topStyle = b.topStyle;
        topColor = b.topColor;
        bottomStyle = b.bottomStyle;
        bottomColor = b.bottomColor;
        diagStyle = b.diagStyle;
        diagColor = b.diagColor;
        diagUp = b.diagUp;
        diagDown = b.diagDown;
    }

    public boolean isEmpty()
    {
        // A diagonal style alone does not make the spec non-empty unless diagUp or diagDown is
        // set.
        return leftStyle == NONE && rightStyle == NONE && topStyle == NONE && bottomStyle == NONE
            && (diagStyle == NONE || !(diagUp || diagDown));
    }

    /**
     * Paints the diagonals of the cell whose pixels run from (left, top) to (right, bottom); up
     * and down say which of them may be drawn. The sides are painted by the BorderGrid.
     */
    public void paint(Painter painter, int left, int top, int right, int bottom, boolean up, boolean down)
    {
        // A diagonal is drawn only when both the spec's flag and the matching argument are true.
        if (diagStyle == NONE)
            return;
        if (diagUp && up)
        {
            applyPen(painter, diagStyle, diagColor);
            // The up diagonal runs bottom-left to top-right; the down diagonal runs top-left to
            // bottom-right.
            painter.lineTo(left, bottom, right, top);
        }
        if (diagDown && down)
        {
            applyPen(painter, diagStyle, diagColor);
            painter.lineTo(left, top, right, bottom);
        }
    }

    /**
     * Line width of a style code in pixels.
     */
    public static int pixelWidth(int style)
    {
        // Thick (5) and double (6) are 3 px and the medium kinds are 2 px. Every other code,
        // unknown ones included, is 1 px.
        switch (style)
        {
        case 5:
        case 6:
            return 3;
        case 2:
        case 8:
        case 10:
        case 12:
        case 13:
            return 2;
        default:
            return 1;
        }
    }

    /**
     * Makes the painter's line the style code (its width in twips at the painter's resolution)
     * in the palette colour.
     */
    public static void applyPen(Painter painter, int style, int color)
    {
        // The painter falls back to 96 dpi when it reports 0 or less, which also keeps the
        // division below from failing.
        int dpi = painter.getDpiX() > 0 ? painter.getDpiX() : 96;
        // At 1440 twips per inch, 2 px at 96 dpi is 2 * 1440 / 96 = 30 twips. Integer division
        // truncates, so 1 px at 100 dpi is 14. The 0xFF mask turns a byte index of -1 into 255.
        painter.setLineColor(style, pixelWidth(style) * 1440 / dpi, color & 0xFF);
    }
}
