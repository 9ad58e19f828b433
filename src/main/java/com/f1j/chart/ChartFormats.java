/*
 * Supplies a chart context with a point data set, a default palette, a sans-serif default font and
 * a "General" number format, and answers host queries with fixed results for a single series. The
 * constructor builds these parts while holding the group's lock. clone makes a new instance on the
 * same group with no context and copies only the point data across, so the clone keeps fresh
 * defaults for palette, font and format. setModel has to be called on such a clone before
 * setPointData or getDrawingObject, because both of them dereference the model.
 */
package com.f1j.chart;

import com.quavivan.drawing.DrawObject;
import com.quavivan.drawing.DrawAction;
import com.quavivan.drawing.DrawingAction;
import com.quavivan.drawing.ChartDrawing;
import com.quavivan.paint.Palette;
import com.quavivan.paint.TextFont;
import com.quavivan.util.Array;
import com.quavivan.util.BasicLocaleInfo;
import com.quavivan.util.Copyable;
import com.quavivan.util.CopyInfo;
import com.quavivan.util.F1Exception;
import com.quavivan.util.FormatSections;
import com.quavivan.util.Group;
import com.quavivan.util.Locale;
import com.quavivan.util.Obj;
import com.quavivan.util.TextBuffer;

class ChartFormats extends Obj implements Copyable {
    /**
     * Fetched from the model on the first getDrawingObject call and kept afterwards; setModel does
     * not clear it, so it can still come from the previous model.
     */
    private ChartDrawing drawingObject;
    private Group group;
    private TextFont defaultFont;
    private Palette colorPalette;
    private FormatSections defaultFormat;
    private DataPointSet pointData;
    private ChartContext2 model;

    static Class textBufferClass;

    ChartFormats(ChartContext2 chartcontext2, Group group) {
        model = chartcontext2;
        this.group = group;
        // The finally block releases the lock even when building the font or parsing the format
        // throws, so a failed constructor does not leave the group locked.
        group.getLock();
        try {
            pointData = new DataPointSet(chartcontext2);
            colorPalette = new Palette();
            colorPalette.initDefaults();
            defaultFont = new TextFont(group, Locale.getDocFontSansSerif(group.getUILocale()), 200, false, false);
            defaultFormat = ChartContext2.parseFormat("General", group);
        } finally {
            group.releaseLock();
        }
    }

    public Copyable clone(CopyInfo copyInfo) {
        // With a null context the new point data has no model either, so its change notifications
        // do nothing until setModel runs.
        ChartFormats chartformats = new ChartFormats(null, group);
        chartformats.copy(this, copyInfo);
        return chartformats;
    }

    public CopyInfo createCopyInfo() {
        return new CopyInfo(getGroup());
    }

    public void copy(Copyable copyable, CopyInfo copyInfo) {
        ChartFormats chartformats = (ChartFormats) copyable;
        // Only the point data is copied; this instance's font, palette, format and model stay as
        // they were.
        pointData.copy(chartformats.pointData, copyInfo);
    }

    public void setSelected(boolean flag) {
    }

    public void setHighlighted(boolean flag) {
    }

    public void setModel(ChartModel chartModel) {
        model = (ChartContext2) chartModel;
        pointData.setModel(chartModel);
    }

    public PointData getPointSet() {
        return pointData;
    }

    public void setPointData(PointData pointData2) {
        // Setting the same instance does nothing. Any other value must be a DataPointSet or the
        // cast throws ClassCastException, and after the swap the model refreshes its series.
        if (pointData != pointData2) {
            pointData = (DataPointSet) pointData2;
            model.refreshSeries();
        }
    }

    public TextFont getFont() {
        return defaultFont;
    }

    public FormatSections getFormat() {
        return defaultFormat;
    }

    public ChartDrawing getDrawingObject() {
        if (drawingObject == null)
            drawingObject = model.getChartDrawing();
        return drawingObject;
    }

    public Palette getColorPalette() {
        return colorPalette;
    }

    public ChartHost getLinkedTarget() {
        return null;
    }

    public Group getGroup() {
        return group;
    }

    public DrawAction createShape(DrawingAction drawingaction) {
        return null;
    }

    public TextFont resolveFont(TextFont textfont) throws F1Exception {
        return textfont;
    }

    public FormatSections resolveFormat(FormatSections formatsections) throws F1Exception {
        return formatsections;
    }

    public int getSeriesCount() {
        return 1;
    }

    public String[] getLocalizedNames(int i, BasicLocaleInfo basiclocaleinfo) {
        Array array = new Array(
                textBufferClass != null ? textBufferClass : (textBufferClass = classForName("com.quavivan.util.TextBuffer")));
        for (int j = 0, k = getSeriesCount(); j < k; j++) {
            FormatSections formatsections = defaultFormat;
            // An i of 0 accepts any format type; otherwise the format's type must equal i, and a
            // locked format is skipped. Since getSeriesCount returns 1, the result holds at most
            // one string, and none when the format is locked.
            if (!formatsections.isLocked() && (i == 0 || i == formatsections.getType())) {
                TextBuffer textbuffer = new TextBuffer();
                formatsections.writeTo(getGroup(), basiclocaleinfo, textbuffer);
                array.add(textbuffer);
            }
        }
        String as[] = new String[array.getSize()];
        for (int l = 0; l < as.length; l++)
            as[l] = ((TextBuffer) array.get(l)).toString();
        return as;
    }

    public void onAttach(DrawObject dobj) {
    }

    public void onDetach() {
    }

    public void onResize(DrawObject dobj) {
    }

    public void onUpdate(DrawObject dobj) {
    }

    public void onFocus(DrawObject dobj) {
    }

    public void onDraw(DrawObject dobj) {
    }

    public void onSelect(DrawObject dobj) {
    }

    public void onLayoutChanged(DrawObject dobj) {
    }

    public boolean isStacked() {
        return false;
    }

    public boolean isPercent() {
        return false;
    }

    public boolean isVisibleSeries() {
        return false;
    }

    public boolean isEnabled() {
        return true;
    }

    public boolean isReversed() {
        return false;
    }

    public TextFont chooseFont(TextFont textfont) {
        // Returns the argument when it differs from the default both by identity and by equals,
        // and otherwise the shared default instance, so an equal font is replaced by the default.
        if (defaultFont != textfont && !defaultFont.equals(textfont))
            return textfont;
        return defaultFont;
    }

    public FormatSections chooseFormat(FormatSections formatsections) {
        if (defaultFormat != formatsections && !defaultFormat.equals(formatsections))
            return formatsections;
        return defaultFormat;
    }

    /**
     * Turns a missing class into NoClassDefFoundError with the same message, so callers need not
     * handle the checked exception.
     */
    static Class classForName(final String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException classNotFound) {
            throw new NoClassDefFoundError(classNotFound.getMessage());
        }
    }
}
