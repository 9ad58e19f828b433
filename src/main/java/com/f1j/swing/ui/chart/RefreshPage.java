package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.tools.TriStateCheckBox;
import com.quavivan.util.ControlSpec;

import javax.swing.JComboBox;
import javax.swing.JComponent;

//-------------------------------------------------------------------------
// RefreshPage
//-------------------------------------------------------------------------
/**
 * Plotting tab of a chart dialog: whether only visible cells are plotted, how empty cells are
 * plotted and whether fonts scale with the chart. With refresh the chart sample is redrawn after
 * each change.
 */
class RefreshPage extends ChartPreviewPanel {
    private TriStateCheckBox visibleOnlyCheck;
    private TriStateCheckBox autoScaleFontCheck;
    private JComboBox emptyValuesCombo;

    RefreshPage(ChartDialogBase dialog, boolean refresh) {
        // The same page resource is used with or without refresh; the flag only decides whether
        // the sample follows each change.
        super(dialog, 1073741900, refresh);
    }

    public JComponent createCustomControl(ControlSpec controlSpec) {
        if (controlSpec.controlId == 1073873011) {
            return getPreviewChart();
        } else {
            return super.createCustomControl(controlSpec);
        }
    }

    protected void initControls() {
        super.initControls();
        visibleOnlyCheck = getCheckBox(1073873023);
        autoScaleFontCheck = getCheckBox(1073873024);
        emptyValuesCombo = getComboBox(1073873031);
        getBuilder().setComboItems(emptyValuesCombo, 1073741901);
    }

    public void loadValues() throws Throwable {
        ChartModel chartModel = getChartModel();
        visibleOnlyCheck.setSelected(chartModel.isPlotVisibleOnly());
        autoScaleFontCheck.setSelected(chartModel.isAutoScaleFont());
        // the choice list follows the model's codes: not plotted, zero, interpolated
        emptyValuesCombo.setSelectedIndex(chartModel.getPlotEmptyValuesType());
    }

    public void applyValues() throws Throwable {
        // Without a preview nothing has been written yet, so the apply writes all three settings
        // here.
        if (!hasPreviewFlag()) {
            applyChanges();
        }
    }

    void applyChanges() throws Throwable {
        ChartModel chartModel = getChartModel();
        // Both flags are always written, even when unchanged.
        chartModel.setPlotVisibleOnly(visibleOnlyCheck.isSelected());
        chartModel.setAutoScaleFont(autoScaleFontCheck.isSelected());
        if (emptyValuesCombo.getSelectedIndex() >= 0) {
            // The list index is the model's code as it stands, so the list order must match the
            // codes. An index of -1 means nothing was chosen, and the model's setting is kept.
            chartModel.setPlotEmptyValuesType((short) emptyValuesCombo.getSelectedIndex());
        }
    }
}
