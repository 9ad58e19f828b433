/*
 * Color model for a marker's background color. Unlike the line model it offers a none state, which
 * is read and set through the MarkerFormat's back-color none flag.
 */
package com.f1j.stdgui.ui.chart;

import com.f1j.chart.MarkerFormat;
import com.quavivan.paint.Palette;

public class MarkerBackColorModel extends ColorModel2 {
    MarkerFormat format;

    public MarkerBackColorModel(MarkerFormat markerformat, Palette palette) {
        super(markerformat.getGroup(), palette);
        format = markerformat;
    }


    public boolean isColorSelectable() {
        return true;
    }

    public boolean isNoneSelectable() {
        return true;
    }

    public boolean isNone() {
        return format.isBackColorNone();
    }

    public void setNone() {
        format.setBackColorNone();
    }

    /** get common properties from the model object
     */
    public boolean hasExplicitColor() {
        // Explicit only when the back color is stored as an index and eBackColor is not undefined
        // on the format.
        return format.isBackColorIndex() && !format.isUndefined(MarkerFormat.eBackColor);
    }

    /**
     * The auto index comes from the format as a whole, the same call the fore-color model makes.
     */
    public int getAutoColorIndex() {
        return format.getAutoColorIndex();
    }

    public int getColorIndex() {
        return format.getBackColorIndex();
    }

    public void setColorIndex(int index) {
        format.setBackColorIndex(index);
    }
}
