/*
 * Abstract base for font measurement: subclasses set the active font and measure character widths.
 * This class keeps the font metric fields and resolves DPI through the ScreenMetrics of the Group
 * given at construction. getDpiX and getDpiY query that shared instance on every call, so a later
 * setDpi on it shows up here at once.
 */
package com.quavivan.paint;

import com.quavivan.util.Group;
import com.quavivan.util.Obj;
import com.quavivan.util.TextBuffer;

public abstract class TextMeasurer extends Obj {

    public TextMeasurer(Group group) {
        // The layout receives this measurer before the group field is assigned.
        scratch = new TextLayout(this, group);
        this.group = group;
    }

    public final int getDpiX() {
        return ScreenMetrics.getInstance(group).getDpiX();
    }

    public final int getDpiY() {
        return ScreenMetrics.getInstance(group).getDpiY();
    }

    public int ascent;

    public int descent;

    public int externalLeading;


    public void reset() {
    }

    private Rect cache = new Rect();

    public void applyFont(TextFont font, Group group, int extraInfo) {
        // Takes DPI from the constructor's group rather than the group argument, passes no
        // painter, and forwards extraInfo as the align argument.
        setFont(font, null, extraInfo, getDpiY());
    }

    public abstract void setFont(TextFont font, Painter painter, int align, int dpiy);

    public abstract int width(char value);

    public int measureWidth(TextBuffer buffer, int start, int count) {
        return width(buffer.chars, start, count);
    }

    public abstract int width(char[] text, int start, int count);

    public int getAscent() {
        return ascent;
    }

    public int getExternalLeading() {
        return externalLeading;
    }

    public TextFont getFont() {
        return font;
    }


    public abstract boolean canRotateText();

    protected transient TextFont font;

    /**
     * Fixed defaults returned by getDpi and getZoomPercent, separate from the ScreenMetrics values
     * behind getDpiX and getDpiY.
     */
    protected int dpi = 96;
    protected int zoomPercent = 100;

    public int getDpi() {
        return dpi;
    }

    public int getZoomPercent() {
        return zoomPercent;
    }

    private TextLayout scratch;

    private Group group;
}
