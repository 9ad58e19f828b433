package com.f1j.stdgui.ui.chart;

import com.f1j.chart.LineFormat;
import com.f1j.mvc.Adapter;
import com.f1j.stdgui.tools.ChoicePane;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Painter;

/**
 * Drop-down list of the line styles of a chart line (solid, dash, dot, dash-dot, dash-dot-dot),
 * each shown as a sample line in the line's colour; the choice goes through LineDashModel.
 */
public class LineFormatPalette {
    LineFormat format;
    LineDashModel dashModel;
    public StylePane body;

    /**
     * A cell index is a position in this array, and paintChoice reads the style from it.
     */
    private static final LineFormat.Code[] styles = {
        LineFormat.eLineSolid, LineFormat.eLineDash, LineFormat.eLineDot,
        LineFormat.eLineDashDot, LineFormat.eLineDashDotDot};

    public LineFormatPalette(Adapter adapter, LineFormat lineformat) {
        format = lineformat;
        dashModel = new LineDashModel(lineformat);
        body = new StylePane(adapter);
    }

    public class StylePane extends ChoicePane {
        StylePane(Adapter adapter) {
            // One column of 100 by 16 cells, so the five styles take 80 pixels in height.
            super(adapter, format.getGroup(), 1, 100, 16);
            attach();
        }

        public Palette getPalette() {
            return dashModel.getPalette();
        }

        public int getCount() {
            return styles.length;
        }

        public int getSelectedIndex() {
            return dashModel.getSelectedIndex();
        }

        public void select(int index) {
            dashModel.setSelectedIndex(index);
        }

        protected void paintChoice(Painter pen, int index, int x, int y, int width, int height, boolean selected) {
            // drawn like LineSampleModel: the style at the line's colour, across the middle
            pen.setLineColor(styles[index].getResourceId(), 1, format.getColorIndex());
            // After ChoicePane's 3-pixel inset a 16-pixel cell has height 10. The line runs at y +
            // 5, 3 pixels in from either end.
            int center = y + height / 2;
            pen.drawFrame(x + 3, center, x + width - 3, center);
        }
    }
}
