/*
 * Draws a preview of a line's weight and color into a SampleView, reading both from the owning
 * WeightSample's format on every paint. The background and selection frame are drawn the same way
 * as in LineSampleModel and SwatchModel.
 */
package com.f1j.stdgui.ui.chart;

import com.f1j.chart.LineFormatImpl;
import com.f1j.mvc.Adapter;
import com.f1j.mvc.ModelImpl;
import com.f1j.mvc.ShapeView;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Painter;
import com.f1j.stdgui.tools.SampleView;

public class WeightSampleModel extends ShapeView {

    private ModelImpl model;

    private final WeightSample owner;

    /** Constructor
     *
     *  @param owner     WeightSample which owns this model
     *  @param adapter   Adapter which will connect it to SampleView
     */
    WeightSampleModel(WeightSample owner, Adapter adapter) {
        super(new ModelImpl(), adapter);
        this.owner = owner;
        // Kept under its concrete type so setGroup can be called on it.
        model = (ModelImpl)super.model;
        model.setGroup(owner.format.getGroup());
        initialize();
    }

    public Palette getPalette() {
        return ((LineFormatImpl)owner.format).getPalette();
    }

    public void paint(Painter pen, int x, int y, int width, int height) {
        SampleView view = (SampleView)super.view;

        if (view.isVisible()) {
            // The passed bounds are ignored; the view's own size is used instead.
            width = super.view.getWidth();
            height = super.view.getHeight();

            boolean selected = view.isSelected();
            pen.setFillColorIndex(
                    selected ? 74 : 1);
            pen.fillRect(0, 0, width, height);

            if (selected) {
                pen.setFillColorIndex(1);
                pen.fillRect(3, 3, width-6, height-6);
            }

            // Mid height of the view, so a height of 16 gives 8.
            height /= 2;
            int color = owner.format.getColorIndex();
            // The weight's resource id is passed to setLineColor below, except that an id of 0
            // takes the filled-strip branch instead.
            short line = owner.format.getWeight().getResourceId();
            if(line == 0) {
                // weight 0 is drawn as a one-pixel filled strip
                pen.setRedPen();
                pen.setFillColor(2, color, 1);
                // For a 100x16 view this is paintRect(6, 8, 88, 1), inset 6 pixels at both ends.
                pen.paintRect(6, height, width-12, 1);
            } else {
                // 1 comes first and the weight second, the reverse order of LineSampleModel; a
                // 100x16 view gives drawFrame(6, 8, 93, 8).
                pen.setLineColor(1, line, color);
                pen.drawFrame(6, height, width-7, height);
            }


        }
    }
}
