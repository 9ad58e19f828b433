/*
 * Choice-list model mapping a LineFormat's dash style to list positions 0 to 4 and back: solid,
 * dash, dot, dash-dot and dash-dot-dot.
 */
package com.f1j.stdgui.ui.chart;

import com.f1j.chart.LineFormat;
import com.f1j.chart.LineFormatImpl;
import com.quavivan.paint.Palette;
import com.f1j.stdgui.tools.ChoiceModel;
import com.quavivan.util.IdentifiedResource;

public class LineDashModel extends ChoiceModel {
    LineFormat format;
    public LineDashModel(LineFormat lineformat) {
        super(lineformat.getGroup());
        format = lineformat;
    }

    public Palette getPalette() {
        // The cast requires the format to be a LineFormatImpl; any other LineFormat throws
        // ClassCastException here.
        return ((LineFormatImpl)format).getPalette();
    }

    public int getSelectedIndex() {
        int result;
        IdentifiedResource id = format.getStyle();
        // Styles are compared by reference, and any style other than the first four, including
        // eLineDashDotDot, falls through to 4.
        if(id == LineFormat.eLineSolid)
            result = 0;
        else
        if(id == LineFormat.eLineDash)
            result = 1;
        else
        if(id == LineFormat.eLineDot)
            result = 2;
        else
        if(id == LineFormat.eLineDashDot)
            result = 3;
        else
            result = 4;
        return result;
    }

    public void setSelectedIndex(int index) {
        IdentifiedResource id;
        switch(index) {
            // Index 0 and any index outside 1 to 4, such as -1 or 7, set solid, so id is always
            // assigned before setStyle.
            default:
                id = LineFormat.eLineSolid;
                break;
            case 1:
                id = LineFormat.eLineDash;
                break;
            case 2:
                id = LineFormat.eLineDot;
                break;
            case 3:
                id = LineFormat.eLineDashDot;
                break;
            case 4:
                id = LineFormat.eLineDashDotDot;
        }
        // Round trip: setSelectedIndex(4) stores eLineDashDotDot, which getSelectedIndex then
        // reports as 4 through its final else.
        format.setStyle(id);
    }
}
