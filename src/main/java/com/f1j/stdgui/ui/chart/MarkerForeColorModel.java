/*
 * Color model for a marker's foreground color. Its none state is read and set through the
 * MarkerFormat's fore-color none flag.
 */
package com.f1j.stdgui.ui.chart;

import com.f1j.chart.MarkerFormat;
import com.quavivan.paint.Palette;

public class MarkerForeColorModel extends ColorModel2 {
    MarkerFormat format;

    public MarkerForeColorModel(MarkerFormat markerformat, Palette palette) {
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
        return format.isForeColorNone();
    }

    public void setNone() {
        format.setForeColorNone();
    }

    /** get common properties from the model object
     */
    public boolean hasExplicitColor() {
        // Explicit only when the fore color is stored as an index and eForeColor is not undefined
        // on the format.
        return format.isForeColorIndex() && !format.isUndefined(MarkerFormat.eForeColor);
    }

    /**
     * Uses the same format-wide auto index as the back-color model.
     */
    public int getAutoColorIndex() {
        return format.getAutoColorIndex();
    }

    public int getColorIndex() {
        return format.getForeColorIndex();
    }

    public void setColorIndex(int index) {
        format.setForeColorIndex(index);
    }
}
