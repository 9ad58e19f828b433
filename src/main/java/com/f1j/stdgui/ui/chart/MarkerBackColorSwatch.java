/*
 * Swatch preview of a marker's background color. paint shows the auto label when the back index
 * equals the format's auto index, the none label when the back color is none, and the color
 * otherwise.
 */
package com.f1j.stdgui.ui.chart;

import com.f1j.chart.MarkerFormat;
import com.f1j.mvc.Adapter;

public class MarkerBackColorSwatch extends SwatchModel {
    MarkerFormat format;

    private final FormatSwatch owner4;

    MarkerBackColorSwatch(FormatSwatch owner, Adapter adapter, MarkerFormat format) {
        super(owner, adapter);
        this.owner4 = owner;
        this.format = format;
    }

    /** get common properties from the model object
     */
    public int getColorIndex() {
        return format.getBackColorIndex();
    }

    public boolean isAuto() {
        // SwatchModel.paint checks auto before none, so a back color that is both shows the auto
        // label.
        return getColorIndex() == format.getAutoColorIndex();
    }

    public boolean isNone() {
        return format.isBackColorNone();
    }
}
