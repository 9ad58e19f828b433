/*
 * Edits the y-axis count, the first axis's visibility, major grid and scale type, and the
 * visibility and grid lines of one chosen group-1 axis, on a page that has a preview chart.
 * loadValues fills the controls from the chart model while the loaded flag is cleared, so
 * actionPerformed drops the action events fired by setting those values. Once loaded, choosing an
 * axis in the combo reloads the group-1 checks. Any other change goes through ChartPreviewPanel,
 * which calls applyChanges and then restores the original chart format. applyChanges writes the
 * axis count first, so the chosen index is checked against the new count.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.math.MathUtil;
import com.f1j.swing.tools.ActionSpinner;
import com.f1j.swing.tools.AxisControls;
import com.f1j.swing.tools.ComboSelector;
import com.quavivan.util.ControlSpec;
import com.quavivan.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

//----------------------------------------------------------------------------
// AxisOptionsPanel
//----------------------------------------------------------------------------
/**
 * Group axis, grid and scale options.
 */
class AxisOptionsPanel extends ChartPreviewPanel {
    private JCheckBox showAxisCheck;
    private JCheckBox showMajorGridCheck;

    private JCheckBox secondAxisCheck;
    private JCheckBox secondMajorGridCheck;
    private JCheckBox secondMinorGridCheck;

    private ComboSelector axisScaleControl;
    private ActionSpinner axisCountSpinner;
    private JComboBox axisSelectCombo;
    private JPanel axisPanel;

    /**
     * False while loadValues runs; actionPerformed ignores every event until loadValues sets it at
     * its end.
     */
    private boolean loaded;

    /**
     * Creates axis and grid line settings.
     */
    AxisOptionsPanel(ChartDialogBase dialog) {
        // Passes true for hasPreview, so the base class creates the preview chart that
        // createCustomControl hands out.
        super(dialog, 1073741870, true);
    }

    protected void initControls() {
        super.initControls();

        showAxisCheck = getCheckBox(1073872936);
        showMajorGridCheck = getCheckBox(1073872937);
        secondAxisCheck = getCheckBox(1073872931);
        secondMajorGridCheck = getCheckBox(1073872932);
        secondMinorGridCheck = getCheckBox(1073872933);

        axisCountSpinner = getSpinner(1073872928);
        axisScaleControl = getSelector(1073872927);
        axisSelectCombo = getComboBox(1073872929);
        axisPanel = getPanel(1073872938);
    }

    public JComponent createCustomControl(ControlSpec controlSpec) {
        // The layout's custom control with this id gets the preview chart; every other id goes to
        // the base class.
        if (controlSpec.controlId == 1073872943) {
            return getPreviewChart();
        } else {
            return super.createCustomControl(controlSpec);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // ignore events fired while the values are being loaded
        if (loaded) {
            try {
                // Choosing another axis only reloads the group-1 checks from the model; the base
                // handler is not called, so no preview update happens.
                if (e.getSource() == axisSelectCombo) {
                    refreshSecondAxisChecks();
                } else {
                    super.actionPerformed(e);
                    // The base handler has already written the spinner value to the model through
                    // applyChanges; refreshAxisCombo then compares the combo's item count with the
                    // model's count.
                    if (e.getSource() == axisCountSpinner) {
                        refreshAxisCombo();
                    }
                }
            } catch (F1Exception ignored) {
            }
        }
    }

    protected void refreshControls() throws F1Exception {
        short chartType = getChartModel().getChartType();
        // For chart types 11 and 12, the show-axis and major-grid checks are not made visible.
        boolean axisOptionsDisabled = chartType == 11 || chartType == 12;

        AxisControls.applyVisibility(showAxisCheck, showMajorGridCheck, !axisOptionsDisabled);

        // When isLogScale is true, the scale selector, count spinner and axis combo are hidden.
        boolean isLogScale = isLogScale();

        axisScaleControl.setVisible(!isLogScale);
        axisCountSpinner.setVisible(!isLogScale);
        axisSelectCombo.setVisible(!isLogScale);

        axisPanel.setVisible(getChartModel().supportsAxisScaleType());
        getControl(1073872940).setVisible(false);
    }

    public void loadValues() throws Throwable {
        // Cleared first so that the events fired by setting the spinner, checks and combo below
        // are ignored by actionPerformed.
        loaded = false;
        refreshControls();

        ChartModel chartModel = getChartModel();
        axisCountSpinner.setValue(chartModel.getYAxisCount());

        // Group 0, index 0 is the axis that the show-axis and major-grid checks and the scale
        // selection edit.
        short axisGroup = 0;
        int axisIndex = 0;

        showAxisCheck.setSelected(chartModel.isAxisVisible(axisGroup, axisIndex));
        showMajorGridCheck.setSelected(chartModel.isMajorGridVisible(axisGroup, axisIndex));

        // The model's scale type value is used directly as the selected index of this control, and
        // applyChanges reads it back the same way.
        getBuilder().setSelectedIndex(1073872939, chartModel.getAxisScaleType(axisGroup, axisIndex));

        // refreshAxisCombo must run before refreshSecondAxisChecks, which reads the combo's
        // selected index.
        refreshAxisCombo();
        refreshSecondAxisChecks();

        loaded = true;
    }

    /**
     * Writes nothing; this page's settings reach the model through applyChanges, which
     * ChartPreviewPanel.actionPerformed calls.
     */
    public void applyValues() throws Throwable {
    }

    void applyChanges() throws Throwable {
        ChartModel chartModel = getChartModel();
        // The count is written before the group-1 settings, so the index check uses the new count;
        // for example, after reducing the count from 3 to 2 with index 2 selected, 2 < 2 fails and
        // nothing is written for that axis.
        chartModel.setYAxisCount((int)axisCountSpinner.getValue());

        int axisIndex = axisSelectCombo.getSelectedIndex();
        if (axisIndex != -1 && axisIndex < chartModel.getYAxisCount()) {
            short axisGroup = 1;
            chartModel.setAxisVisible(axisGroup, axisIndex, secondAxisCheck.isSelected());
            chartModel.setMajorGridVisible(axisGroup, axisIndex, secondMajorGridCheck.isSelected());
            chartModel.setMinorGridVisible(axisGroup, axisIndex, secondMinorGridCheck.isSelected());
        }

        short axisGroup = 0;
        axisIndex = 0;
        chartModel.setAxisVisible(axisGroup, axisIndex, showAxisCheck.isSelected());
        chartModel.setMajorGridVisible(axisGroup, axisIndex, showMajorGridCheck.isSelected());

        // The scale type is written only when the model supports it, the same test that sets
        // axisPanel's visibility in refreshControls.
        if (chartModel.supportsAxisScaleType()) {
            int newScaleType = getBuilder().getSelectedIndex(1073872939);
            chartModel.setAxisScaleType(axisGroup, axisIndex, (short)newScaleType);
        }
    }

    /**
     * Refills the axis selection list when the number of y axes has changed.
     */
    private void refreshAxisCombo() {
        // Refills only when the item count differs, so an unchanged count keeps the current list
        // and selection.
        if (axisSelectCombo.getItemCount() != getChartModel().getYAxisCount()) {
            int previousIndex = axisSelectCombo.getSelectedIndex();
            int newAxisCount = getChartModel().getYAxisCount();

            axisSelectCombo.removeAllItems();
            for (int i = 0; i < newAxisCount; ++i) {
                // The first two entries use one resource format, numbered 1 and 2; later entries
                // use another format numbered from 1, so index 2 gets "1" and index 3 gets "2".
                if (i < 2) {
                    axisSelectCombo.addItem(getResourceBase().formatString(1073741871, String.valueOf(i + 1)));
                } else {
                    axisSelectCombo.addItem(getResourceBase().formatString(1073741872, String.valueOf(i - 1)));
                }
            }
            // The previous selection is passed to MathUtil.clampInt with 0 and the last item index
            // as bounds, so the selection is kept within the refilled list.
            newAxisCount = MathUtil.clampInt(0, previousIndex, axisSelectCombo.getItemCount() - 1);
            axisSelectCombo.setSelectedIndex(newAxisCount);
        }
    }

    /**
     * Loads the three group-1 checks for the axis chosen in the combo; with no selection (-1), the
     * checks keep their current state.
     */
    private void refreshSecondAxisChecks() throws F1Exception {
        short axisGroup = 1;

        int axisIndex = axisSelectCombo.getSelectedIndex();

        if (axisIndex != -1) {
            boolean axisVisible = getChartModel().isAxisVisible(axisGroup, axisIndex);
            boolean majorVisible = getChartModel().isMajorGridVisible(axisGroup, axisIndex);
            boolean minorVisible = getChartModel().isMinorGridVisible(axisGroup, axisIndex);

            secondAxisCheck.setSelected(axisVisible);
            secondMajorGridCheck.setSelected(majorVisible);
            secondMinorGridCheck.setSelected(minorVisible);
        }
    }
}
