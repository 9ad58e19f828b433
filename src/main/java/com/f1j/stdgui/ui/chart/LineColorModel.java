/*
 * Color model for a chart line's color, read and written through the LineFormat's color index.
 * Lines have no none state: none is never offered, isNone always returns false and setNone does
 * nothing.
 */
package com.f1j.stdgui.ui.chart;

import com.f1j.chart.LineFormat;
import com.quavivan.paint.Palette;

public class LineColorModel extends ColorModel2 {
    LineFormat format;

    public LineColorModel(LineFormat lineformat, Palette palette) {
        super(lineformat.getGroup(),  palette);
        format = lineformat;
    }

    public boolean isColorSelectable() {
        return true;
    }

    public boolean isNoneSelectable() {
        return false;
    }

    public boolean isNone() {
        return false;
    }

    public void setNone() {
    }

    /** get common properties from the model object
     */
    public boolean hasExplicitColor() {
        // Explicit only when the color is stored as an index and the color property is not
        // undefined on the format; if either check fails this returns false.
        return format.isColorIndex() && !format.isUndefined(LineFormat.eColor);
    }

    public int getAutoColorIndex() {
        return format.getAutoColorIndex();
    }

    public int getColorIndex() {
        return format.getColorIndex();
    }

    public void setColorIndex(int index) {
        format.setColorIndex(index);
    }
}
