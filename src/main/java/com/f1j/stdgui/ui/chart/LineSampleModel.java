/*
 * Draws a preview of a line's dash style and color into a SampleView. The constructor takes its
 * group from the owning LineSample's format. paint reads style and color from that format on every
 * repaint, so the preview follows later format changes.
 */
package com.f1j.stdgui.ui.chart;

import com.f1j.chart.LineFormatImpl;
import com.f1j.mvc.Adapter;
import com.f1j.mvc.ModelImpl;
import com.f1j.mvc.ShapeView;
import com.quavivan.paint.Palette;
import com.quavivan.paint.Painter;
import com.f1j.stdgui.tools.SampleView;

public class LineSampleModel extends ShapeView {

    private ModelImpl model;

    private final LineSample owner;

    /** Constructor
     *
     *  @param owner     LineSample which owns this model
     *  @param adapter   Adapter which will connect it to SampleView
     */
    LineSampleModel(LineSample owner, Adapter adapter) {
        super(new ModelImpl(), adapter);
        this.owner = owner;
        // The ModelImpl handed to super is kept under its concrete type so setGroup can be called
        // on it.
        model = (ModelImpl)super.model;
        model.setGroup(owner.format.getGroup());
        // Runs last, after owner and the model's group are set.
        initialize();
    }

    /** The size a sample is shown at: the width of the chooser combos, one list row high. */
    public int getSampleWidth() {
        return 100;
    }

    public int getSampleHeight() {
        return 16;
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
            // A selected view gets an index-74 background refilled with index 1 inside, leaving a
            // 3-pixel frame; for a 100x16 view the inner rectangle is (3, 3, 94, 10).
            pen.setFillColorIndex(selected ?
                    74 :
                    1);
            pen.fillRect(0, 0, width, height);

            if (selected) {
                pen.setFillColorIndex(1);
                pen.fillRect(3, 3, width-6, height-6);
            }

            // The style id comes first and 1 second, the reverse order of WeightSampleModel, so
            // this preview changes only with style and color.
            pen.setLineColor(
              owner.format.getStyle().getResourceId(), 1,
              owner.format.getColorIndex());
            // Both y arguments get the half height, so a 100x16 view gives drawFrame(6, 8, 93, 8).
            height /= 2;
            pen.drawFrame(6, height, width-7, height);
        }
    }
}
