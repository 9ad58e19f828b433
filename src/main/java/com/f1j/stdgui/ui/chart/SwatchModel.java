/*
 * Base for color swatch previews. It takes its group from the owning FormatSwatch's format, loads
 * two labels, and in paint draws either a label or a filled color rectangle. Subclasses answer
 * only getColorIndex, isAuto and isNone, and paint queries these on every repaint. The font is
 * created on first need and then reused.
 */
package com.f1j.stdgui.ui.chart;

import com.f1j.mvc.Adapter;
import com.f1j.mvc.ModelImpl;
import com.f1j.mvc.ShapeView;
import com.quavivan.paint.Painter;
import com.quavivan.paint.Rect;
import com.quavivan.paint.TextFont;
import com.quavivan.paint.Palette;
import com.f1j.stdgui.tools.SampleView;
import com.quavivan.util.Locale;
import com.quavivan.util.RscBase;
import com.quavivan.util.TextBuffer;

public abstract class SwatchModel extends ShapeView {

    private ModelImpl model;

    private final FormatSwatch owner;
    /**
     * Created lazily by getUiFont and reused after that.
     */
    private TextFont uiFont;

    private TextBuffer primaryLabel;
    private TextBuffer secondaryLabel;
    /**
     * Reused by paint for text layout, so no Rect is allocated per repaint.
     */
    private Rect paintSpec;

    SwatchModel(FormatSwatch owner, Adapter adapter) {
        super(new ModelImpl(), adapter);
        this.owner = owner;
        this.paintSpec = new Rect();
        // Kept under its concrete type so setGroup can be called on it.
        model = (ModelImpl)super.model;
        model.setGroup(owner.format.getGroup());

        // labels for the auto and none states
        RscBase rscBase = Resources.lockAndGetResources(getGroup());
        primaryLabel = new TextBuffer(rscBase.getString(1073741825));
        secondaryLabel = new TextBuffer(rscBase.getString(1073741826));

        // Runs last, after the group and both labels are set.
        initialize();
    }

    public Palette getPalette() {
        return owner.format.getPalette();
    }


    /** get common properties from the model object
     */
    public abstract int getColorIndex();
    public abstract boolean isAuto();
    public abstract boolean isNone();

    public void paint(Painter pen, int x, int y, int width, int height) {
        SampleView view = (SampleView)super.view;

        if (view.isVisible()) {
            // The passed bounds are ignored; the view's own size is used instead.
            width = super.view.getWidth();
            height = super.view.getHeight();

            boolean selected = view.isSelected();
            // A selected view gets a 3-pixel index-74 frame around an index-1 interior; for a
            // 100x16 view the inner rectangle is (3, 3, 94, 10).
            pen.setFillColorIndex(selected ? 74 : 1);
            pen.fillRect(0, 0, width, height);

            if (selected) {
                pen.setFillColorIndex(1);
                pen.fillRect(3, 3, width-6, height-6);
            }

            boolean isAuto = isAuto();
            boolean isNone = isNone();

            // Auto takes precedence: when both flags are true, primaryLabel is drawn.
            if (isAuto || isNone) {
                // draw the label instead of a color swatch
                pen.applyAttributes(getUiFont());
                pen.setColorIndex(0);
                paintSpec.set(0, 0, width, height);
                pen.drawTextAt(isAuto ? primaryLabel : secondaryLabel, paintSpec, 2 | 0x20);
            } else {
                pen.setFillColorIndex(getColorIndex());
                pen.setLineColorIndex(0);
                // The swatch is inset 3 pixels on each side, matching the selection frame, so a
                // 100x16 view fills (3, 3, 94, 10) outlined in index 0.
                pen.paintRect(3, 3, width-6, height-6);
            }
        }
    }

    private TextFont getUiFont() {
        // The group and UI locale are read only on the first call; the cached font does not follow
        // later locale changes.
        if(uiFont == null)
            uiFont = new TextFont(
                    this.getGroup(),
                    Locale.getUIFont(this.getGroup().getUILocale()), 160, false, false);
        return uiFont;
    }
}
