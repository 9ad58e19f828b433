/*
 * Chooses which format color a swatch previews (line color, marker foreground or marker
 * background), builds the matching SwatchModel over the given Format and hands it to the adapter.
 */
package com.f1j.stdgui.ui.chart;

import com.f1j.chart.Format;
import com.f1j.mvc.Adapter;

public class FormatSwatch {
    Format format;
    public SwatchModel swatch;

    public FormatSwatch(Adapter adapter, Format format, short type) {
        this.format = format;
        // Types 0, 1 and 2 select the line, marker-fore and marker-back swatches; any other type
        // leaves swatch null when init runs below.
        switch(type) {
            case 0:
                swatch = new LineColorSwatch(
                        this, adapter, this.format.line());
                break;
            case 1:
                swatch = new MarkerForeColorSwatch(
                        this, adapter, this.format.marker());
                break;
            case 2:
                swatch = new MarkerBackColorSwatch(
                        this, adapter, this.format.marker());
                break;
        }
        // Runs after the switch, so the adapter receives the swatch already built over the chosen
        // format part.
        adapter.init(swatch, null);
    }
}
