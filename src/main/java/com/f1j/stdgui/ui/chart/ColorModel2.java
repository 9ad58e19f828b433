/*
 * Abstract color-choice model for chart format dialogs. It adds a palette, two resource labels and
 * an automatic color to ColorModelBase. Subclasses decide where the index is read and written and
 * whether a none state exists. isAuto and resetToAuto are built only from getColorIndex,
 * setColorIndex and getAutoColorIndex.
 */
package com.f1j.stdgui.ui.chart;

import com.quavivan.paint.Palette;
import com.f1j.stdgui.tools.ColorModelBase;
import com.quavivan.util.Group;
import com.quavivan.util.RscBase;
import com.quavivan.util.TextBuffer;

public abstract class ColorModel2 extends ColorModelBase {

    TextBuffer primaryLabel;
    TextBuffer secondaryLabel;
    Palette palette;

    public ColorModel2(Group group, Palette palette) {
        super(group);
        this.palette = palette;

        // labels for the auto and none states
        RscBase rscBase = Resources.lockAndGetResources(getGroup());
        // Both strings are read from the group's resources once, in the constructor.
        primaryLabel = new TextBuffer(rscBase.getString(1073741825));
        secondaryLabel = new TextBuffer(rscBase.getString(1073741826));
    }


    public Palette getPalette() {
        return palette;
    }


    public abstract boolean isColorSelectable();
    public abstract boolean isNoneSelectable();
    public abstract boolean isNone();
    public abstract void setNone();

    public abstract int getAutoColorIndex();

    /**
     * True whenever the current index equals the auto index, so an explicitly chosen color that
     * has the same index as the automatic one also reads as auto.
     */
    public boolean isAuto() {
        return getColorIndex() == getAutoColorIndex();
    }

    /**
     * Writes the auto index through the subclass's setColorIndex, so the format property that
     * getColorIndex reads is the one reset.
     */
    public void resetToAuto() {
        setColorIndex(getAutoColorIndex());
    }

    public TextBuffer getPrimaryLabel() {
        return primaryLabel;
    }

    public TextBuffer getSecondaryLabel() {
        return secondaryLabel;
    }
}
