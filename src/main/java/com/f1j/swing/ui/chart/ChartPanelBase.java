package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.chart.Constants;
import com.f1j.chart.Format;
import com.f1j.stdgui.ui.chart.Resources;
import com.f1j.swing.tools.AxisControls;
import com.f1j.swing.tools.ToolHost;
import com.quavivan.util.F1Exception;

//-------------------------------------------------------------------------
// ChartPanelBase
//-------------------------------------------------------------------------
/**
 * Page of a chart settings dialog.
 *
 * @see ChartDialogBase
 */
abstract class ChartPanelBase extends AxisControls implements Constants {
    private ChartDialogBase dialog;

    ChartPanelBase(ToolHost host, int titleId, int cotabId)
    {
        super(host, Resources.lockAndGetResources(host.getGroup()));
        init(titleId, cotabId);
        // Set after init, so getChartModel and getOriginalFormat must not be called from init.
        dialog = (ChartDialogBase)getDialog();
    }

    ChartPanelBase(ChartDialogBase dialog, int titleId)
    {
        this(dialog, titleId, titleId);
    }

    protected ChartModel getChartModel() {
        return dialog.getChartModel();
    }

    protected Format getOriginalFormat() {
        return dialog.getOriginalFormat();
    }

    /**
     * Returns the dialog's series format flag.
     */
    protected boolean isLogScale() {
        return dialog.hasSeriesFormatFlag();
    }

    boolean isAxisScaleLog() {
        try {
            // Scale type 1 means logarithmic; an error reading it counts as not logarithmic.
            return getChartModel().getAxisScaleType((short) 0, 0) == 1;
        } catch (F1Exception ignored) {
            return false;
        }
    }

    protected void disposePanel() {
        super.disposePanel();
    }

    /** The dialog closes: the page lets go of its controls and its preview. */
    public void onClose() {
        disposePanel();
    }

    /** Fills the page's controls from the chart model; pages override it. */
    protected void loadValues() throws Throwable {
    }

    /** Stores the page's controls into the chart model; pages override it. */
    protected void applyValues() throws Throwable {
    }

    public void load() throws Throwable {
        loadValues();
    }

    public void save() throws Throwable {
        applyValues();
    }


}
