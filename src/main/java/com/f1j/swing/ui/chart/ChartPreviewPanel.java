/*
 * Adds a live preview to a settings page. When hasPreview is set, it creates a 275 by 200 chart
 * over the model's document. After the base handling of each action event, it calls applyChanges
 * and then sets the chart format back to the dialog's original format, dropping any error.
 * disposePanel removes and destroys the preview before the base disposal.
 */
package com.f1j.swing.ui.chart;

import com.f1j.swing.engine.chart.JChart;

import java.awt.event.ActionEvent;

//----------------------------------------------------------------------------
// ChartPreviewPanel
//----------------------------------------------------------------------------
/**
 * Chart settings that can be previewed as they change.
 */
abstract class ChartPreviewPanel extends ChartPanelBase {
    private JChart previewChart;
    private boolean hasPreview;

    ChartPreviewPanel(ChartDialogBase dialog, int titleId, boolean hasPreview) {
        super(dialog, titleId);
        this.hasPreview = hasPreview;

        if (hasPreview) {
            previewChart = JChart.create(getChartModel().getDocument(), 275, 200);
        }
    }

    protected JChart getPreviewChart() {
        return previewChart;
    }

    protected boolean hasPreviewFlag() {
        return hasPreview;
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        if (hasPreview) {
            try {
                applyChanges();

                getChartModel().setChartFormat(getOriginalFormat());
            } catch (Throwable ignored) {
            }
        }
    }

    protected void disposePanel() {
        if (hasPreview) {
            remove(previewChart);
            previewChart.destroy();
            previewChart = null;
        }

        super.disposePanel();
    }

    abstract void applyChanges() throws Throwable;
}
