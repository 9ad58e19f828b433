/*
 * Base of the tabbed chart format dialogs. It keeps the panel and the chart model, captures the
 * selection's format and the series-format flag at construction, and offers helpers that add the
 * shared pages. The format is read through syncSelection, which subclasses override, and
 * afterApply writes it back through writeSelectionFormat. Closing the window drops the panel,
 * model and format references, so the getters return null after that.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.chart.Constants;
import com.f1j.chart.Format;
import com.f1j.mvc.SheetChartRef;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.common.Panel;
import com.f1j.swing.tools.TabbedDialog;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;

import java.awt.event.WindowEvent;

//-------------------------------------------------------------------------
// ChartDialogBase
//-------------------------------------------------------------------------
/**
 * Base dialog for chart format settings.
 */
abstract class ChartDialogBase extends TabbedDialog implements Constants {
    private Panel panel;
    private ChartModel chartModel;
    private Format originalFormat;           // format read when the dialog was created, written back by afterApply
    /**
     * Read once in the constructor; pages read it through hasSeriesFormatFlag.
     */
    private boolean hasSeriesFormat;

    /**
     * Create chart settings dialog.
     */
    public ChartDialogBase(Panel panel, ChartModel chartModel, boolean isSizeable, int titleID) {
        this(panel, chartModel, isSizeable, titleID, false);
    }

    public ChartDialogBase(Panel panel, ChartModel chartModel, boolean isSizeable, int titleID, boolean isViewMode) {
        // The title is looked up by titleID in the resources of the panel's group.
        super(panel, panel.getAdapter(), isSizeable, Resources.lockAndGetResources(panel.getAdapter().getGroup()).getString(titleID), isViewMode);
        this.panel = panel;
        this.chartModel = chartModel;

        // Called from the constructor, so a subclass override of syncSelection runs before that
        // subclass's own fields are assigned.
        originalFormat = readFormat();

        hasSeriesFormat = this.chartModel.hasSeriesFormat();

        // Tells the panel that a child window is active; windowActivated repeats this each time
        // the dialog is activated.
        notifyPanelActive();
    }

    protected Panel getPanel() {
        return panel;
    }

    protected ChartModel getChartModel() {
        return chartModel;
    }

    /** What the pages show lengths with: the group, whose locale gives the unit. */
    protected com.quavivan.util.Group getUnitInfo() {
        return getGroup();
    }

    protected boolean hasSeriesFormatFlag() {
        return hasSeriesFormat;
    }

    public void windowActivated(WindowEvent e) {
        notifyPanelActive();
    }

    public void windowClosed(WindowEvent e) {
        super.windowClosed(e);

        // Cleared after the base handling, so later calls to the getters, or to afterApply, see
        // null; afterApply checks for that.
        panel = null;
        chartModel = null;
        originalFormat = null;
    }

    protected SheetChartRef createModel() throws F1Exception {
        // The undo reference is named by the dialog's title.
        return chartModel.createSheetRef(getTitle());
    }

    protected void afterApply() {
        // The format is null when readFormat failed in the constructor or after the window has
        // closed; then nothing is written, and errors while writing are dropped.
        if (originalFormat != null) {
            try {
                writeSelectionFormat(originalFormat);
            } catch (Throwable ignored) {
            }
        }
    }

    void addTypeSection(int titleID) {
        // the number tab; the id is the mask of the format categories it offers
        addPage(new NumberFormatPanel(this, titleID));
    }

    void refreshPages(boolean refresh) {
        addPage(new RefreshPage(this, refresh));
    }

    void addLabelSection() {
        addPage(new LabelPage(this));
    }

    void addDataLabelSection(boolean hasPreview) {
        addPage(new DataLabelPanel(this, hasPreview));
    }

    void addLegendSection(boolean hasPreview) {
        addPage(new LegendSectionPage(this, hasPreview));
    }

    void addAxisSection() {
        addPage(new AxisSectionPage(this));
    }

    SeriesPage addSeriesSection(short type) {
        SeriesPage panel = new SeriesPage(this, type);
        addPage(panel);
        return panel;
    }

    /** Lets the handler enable the tabs that apply to the selection. */
    void setSubtypeHandler(Pie3DSubtypeHandler handler) {
        handler.updatePages();
    }

    void addSeriesTypeSection() throws F1Exception {
        short chartType = chartModel.getSeriesType();

        // Series types 1, 8 and 11 without a series format get section 5; otherwise types 0 and 4
        // get 4 and any other type gets 3. For example, type 8 with a series format gets 3.
        boolean isTrendLine = (chartType == 1 || chartType == 8 || chartType == 11) && !hasSeriesFormat;
        if (isTrendLine) {
            addSeriesSection((short) 5);
        } else {
            addSeriesSection(chartType != 0 && chartType != 4 ? (short) 3 : (short) 4);
        }
    }

    void checkSelection() throws F1Exception {
        // The base isSupported returns true for every selection; a subclass that narrows it makes
        // this throw.
        if (!isSupported(getSelectionType())) {
            ObjConst.throwError();
        }
    }

    boolean isSupported(short selection) {
        return true;
    }

    private Format readFormat() {
        // Any failure leaves the format null instead of failing the constructor.
        Format originalFormat = null;
        try {
            originalFormat = syncSelection();
        } catch (Throwable ignored) {
        }
        return originalFormat;
    }

    protected Format getOriginalFormat() {
        return originalFormat;
    }

    protected Format syncSelection() throws Throwable {
        return chartModel.getSelectionFormat();
    }

    short getSelectionType() {
        return chartModel.getSelection().getType();
    }

    void writeSelectionFormat(Format selectionFormat) throws Throwable {
        chartModel.setSelectionFormat(selectionFormat);
    }

    private void notifyPanelActive() {
        panel.childIsActive();
    }
}
