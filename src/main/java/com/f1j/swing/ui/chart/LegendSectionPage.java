package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.tools.TriStateCheckBox;
import com.quavivan.util.ControlSpec;

import javax.swing.JComboBox;
import javax.swing.JComponent;

//-------------------------------------------------------------------------
// LegendSectionPage
//-------------------------------------------------------------------------
/**
 * Legend tab of a chart dialog: whether the chart shows its legend, and where. With a preview the
 * chart sample follows each change.
 */
class LegendSectionPage extends ChartPreviewPanel {
    /** The legend placements the model takes (0 to 9 but 7), in the order of the choice list. */
    private static final short[] placements = {0, 1, 2, 3, 4, 5, 6, 8, 9};

    private TriStateCheckBox showLegendCheck;
    private JComboBox placementCombo;

    LegendSectionPage(ChartDialogBase dialog, boolean hasPreview) {
        // The page resource differs with and without a preview; the flag also goes to the base
        // class.
        super(dialog, hasPreview ? 1073741886 : 1073741887, hasPreview);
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
        showLegendCheck = getCheckBox(1073873021);
        placementCombo = getComboBox(1073873022);
        getBuilder().setComboItems(placementCombo, 1073741907);
    }

    private void updateEnabledState() {
        // Placement only means something while the legend is shown, so the list follows the check
        // box.
        placementCombo.setEnabled(showLegendCheck.isSelected());
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        super.actionPerformed(e);
        updateEnabledState();
    }

    public void loadValues() throws Throwable {
        ChartModel chartModel = getChartModel();
        showLegendCheck.setSelected(chartModel.isLegendVisible());
        short placement = chartModel.getLegendPlacement();
        // The model's placement code is turned into a list index. For example, placement 8 is
        // index 7. A code not in the table, such as 7, leaves the list's selection as it was.
        for (int i = 0; i < placements.length; i++) {
            if (placements[i] == placement) {
                placementCombo.setSelectedIndex(i);
            }
        }
        updateEnabledState();
    }

    public void applyValues() throws Throwable {
        // With a preview the changes were already applied on each action.
        if (!hasPreviewFlag()) {
            applyChanges();
        }
    }

    void applyChanges() throws Throwable {
        ChartModel chartModel = getChartModel();
        chartModel.setLegendVisible(showLegendCheck.isSelected());
        int index = placementCombo.getSelectedIndex();
        // A hidden legend keeps its old placement. An index of -1 means nothing was chosen, and
        // the model is then left alone.
        if (showLegendCheck.isSelected() && index >= 0) {
            chartModel.setLegendPlacement(placements[index]);
        }
    }
}
