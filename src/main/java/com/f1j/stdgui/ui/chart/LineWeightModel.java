/*
 * Choice-list model mapping a LineFormat's weight to list positions 0 to 3 (hairline, narrow,
 * medium, wide) and back.
 */
package com.f1j.stdgui.ui.chart;

import com.f1j.chart.LineFormat;
import com.f1j.chart.LineFormatImpl;
import com.quavivan.paint.Palette;
import com.f1j.stdgui.tools.ChoiceModel;
import com.quavivan.util.IdentifiedResource;

public class LineWeightModel extends ChoiceModel {
    LineFormat format;

    public LineWeightModel(LineFormat lineformat) {
        super(lineformat.getGroup());
        format = lineformat;
    }

    public Palette getPalette() {
        return ((LineFormatImpl)format).getPalette();
    }

    public int getSelectedIndex() {
        int result;
        IdentifiedResource id = format.getWeight();
        // Weights are compared by reference; eWide and any weight not listed before it give 3.
        if(id == LineFormat.eHairline)
            result = 0;
        else
        if(id == LineFormat.eNarrow)
            result = 1;
        else
        if(id == LineFormat.eMedium)
            result = 2;
        else
            result = 3;
        return result;
    }

    public void setSelectedIndex(int index) {
        IdentifiedResource id;
        switch(index) {
            // Index 0 and any out-of-range index, such as -1 or 9, set hairline.
            default:
                id = LineFormat.eHairline;
                break;
            case 1:
                id = LineFormat.eNarrow;
                break;
            case 2:
                id = LineFormat.eMedium;
                break;
            case 3:
                id = LineFormat.eWide;
        }
        format.setWeight(id);
    }

}
