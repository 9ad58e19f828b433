/*
 * Swatch preview of a marker's foreground color. paint shows the auto label when the fore index
 * equals the format's auto index, the none label when the fore color is none, and the color
 * otherwise.
 */
package com.f1j.stdgui.ui.chart;

import com.f1j.chart.MarkerFormat;
import com.f1j.mvc.Adapter;

public class MarkerForeColorSwatch extends SwatchModel {
    MarkerFormat format;

    private final FormatSwatch owner3;

    MarkerForeColorSwatch(FormatSwatch owner, Adapter adapter, MarkerFormat format) {
        super(owner, adapter);
        this.owner3 = owner;
        this.format = format;
    }

    /** get common properties from the model object
     */
    public int getColorIndex() {
        return format.getForeColorIndex();
    }

    public boolean isAuto() {
        // SwatchModel.paint checks auto before none, so a fore color that is both shows the auto
        // label.
        return getColorIndex() == format.getAutoColorIndex();
    }

    public boolean isNone() {
        return format.isForeColorNone();
    }
}
