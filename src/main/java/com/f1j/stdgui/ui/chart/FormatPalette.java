/*
 * Builds a colour grid for one colour of a chart format. The constructor picks a colour model by
 * type, and every method of the inner pane reads and writes the format through that model. Cell 0
 * is automatic, cell 1 is none when the model allows it, and the remaining cells are the editable
 * palette entries in order. The pane is created last because its constructor reads the model.
 */
package com.f1j.stdgui.ui.chart;

import com.f1j.chart.Format;
import com.f1j.mvc.Adapter;
import com.f1j.stdgui.tools.ChoicePane;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Painter;

/**
 * Colour palette of a chart format. Type 0 chooses the line colour, 1 the marker foreground and
 * 2 the marker background, as in FormatSwatch. The cells are automatic, none (when the colour
 * can be none), then the editable colours of the palette.
 */
public class FormatPalette {
    Format format;
    ColorModel2 colorModel;
    public ColorPane body;

    public FormatPalette(Adapter adapter, Format format, short type) {
        this.format = format;
        Palette palette = format.getPalette();
        // Any type other than 1 or 2 falls back to the line colour.
        switch(type) {
            case 1:
                colorModel = new MarkerForeColorModel(format.marker(), palette);
                break;
            case 2:
                colorModel = new MarkerBackColorModel(format.marker(), palette);
                break;
            default:
                colorModel = new LineColorModel(format.line(), palette);
                break;
        }
        body = new ColorPane(adapter);
    }

    public class ColorPane extends ChoicePane {
        ColorPane(Adapter adapter) {
            // Eight columns of 18-pixel square cells, grouped by the colour model's group.
            super(adapter, colorModel.getGroup(), 8, 18, 18);
            attach();
        }

        public Palette getPalette() {
            return colorModel.getPalette();
        }

        /** Cells before the colours: automatic, and none when the colour can be none. */
        private int getFirstColorCell() {
            return colorModel.isNoneSelectable() ? 2 : 1;
        }

        public int getCount() {
            // One or two leading cells, plus one cell for each entry from FIRST_EDITABLE up to but
            // not including COUNT.
            return getFirstColorCell() + Palette.COUNT - Palette.FIRST_EDITABLE;
        }

        public int getSelectedIndex() {
            // None is tested before automatic, so a model that reports both shows cell 1.
            if (colorModel.isNone())
                return 1;
            if (colorModel.isAuto())
                return 0;
            int colorIndex = colorModel.getColorIndex();
            // Suppose none is selectable, so colour cells start at 2. Then entry FIRST_EDITABLE +
            // 3 maps to cell 5, and an entry outside the editable range selects no cell.
            if (colorIndex >= Palette.FIRST_EDITABLE && colorIndex < Palette.COUNT)
                return getFirstColorCell() + colorIndex - Palette.FIRST_EDITABLE;
            return -1;
        }

        public void select(int index) {
            int first = getFirstColorCell();
            // This inverts getSelectedIndex. Cell 0 resets to automatic and any cell before the
            // first colour cell sets none. Any later cell n sets entry FIRST_EDITABLE + n - first.
            if (index == 0)
                colorModel.resetToAuto();
            else if (index < first)
                colorModel.setNone();
            else
                colorModel.setColorIndex(Palette.FIRST_EDITABLE + index - first);
        }

        protected void paintChoice(Painter pen, int index, int x, int y, int width, int height, boolean selected) {
            int first = getFirstColorCell();
            // automatic shows the automatic colour; none an empty box crossed out
            int colorIndex = index == 0 ? colorModel.getAutoColorIndex()
                    : index < first ? 1 : Palette.FIRST_EDITABLE + index - first;
            pen.setFillColorIndex(colorIndex);
            pen.setLineColorIndex(0);
            pen.paintRect(x, y, width, height);
            if (index > 0 && index < first)
                pen.drawFrame(x, y, x + width, y + height);
        }
    }
}
