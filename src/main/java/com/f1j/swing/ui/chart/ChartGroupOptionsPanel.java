/*
 * Edits the chart model's current chart group through checkboxes, a type combo, selector rows,
 * spinners and two text fields. initControls binds each control to a resource id. loadValues
 * copies group and model values into the controls, and applyValues writes them back, so
 * initControls must run before either. The type combo's selected index decides which type-specific
 * rows are visible, both after loading and whenever the combo fires an action. The vary-colors box
 * is enabled only while the group shows negatives.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartGroup;
import com.f1j.chart.ChartModel;
import com.f1j.swing.tools.ActionSpinner;
import com.f1j.swing.tools.ComboSelector;
import com.quavivan.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

class ChartGroupOptionsPanel extends ChartGroupPanelBase {

    private JCheckBox varyColorsBox;
    private JCheckBox seriesLinesBox;
    private JCheckBox leaderLinesBox;
    private JComboBox typeCombo;
    private ComboSelector pieRowA;
    private ComboSelector pieRowB;
    private ComboSelector doughnutRow;
    private ComboSelector bubbleRowA;
    private ComboSelector bubbleRowB;
    private ComboSelector surfaceRow;
    private ActionSpinner sliceAngleField;
    private ActionSpinner holeSizeField;
    private ActionSpinner startAngleField;
    private ActionSpinner bubbleScaleField;
    private JTextField doughnutSizeText;
    private JTextField explosionText;
    private final int defaultValue = 10;

    /**
     * The base setup runs first. Each control is then looked up by its resource id, and every
     * other method reads these fields.
     */
    @Override
    protected void initControls() {
        super.initControls();
        varyColorsBox = getCheckBox(1073873056);
        seriesLinesBox = getCheckBox(1073873057);
        leaderLinesBox = getCheckBox(1073873077);
        typeCombo = getComboBox(1073873064);
        pieRowA = getSelector(1073873065);
        pieRowB = getSelector(1073873067);
        doughnutRow = getSelector(1073873068);
        bubbleRowA = getSelector(1073873069);
        bubbleRowB = getSelector(1073873072);
        surfaceRow = getSelector(1073873073);
        sliceAngleField = getSpinner(1073872986);
        holeSizeField = getSpinner(1073873071);
        startAngleField = getSpinner(1073872918);
        bubbleScaleField = getSpinner(1073873062);
        doughnutSizeText = getTextField(1073873006);
        explosionText = getTextField(1073873076);
    }

    /**
     * If reading the group throws F1Exception, the box keeps whatever enabled state it already
     * had.
     */
    @Override
    protected void updateEnabledState() {
        try {
            varyColorsBox.setEnabled(getChartModel().getChartGroup()
                    .isShowNegatives());
        } catch (F1Exception ignore) {
        }
    }

    /**
     * The group's chart type is used directly as the combo index. The method ends with
     * updateVisibility so the shown rows match the loaded type.
     */
    @Override
    protected void loadValues()
            throws Throwable {
        ChartModel model = getChartModel();
        ChartGroup chartGroup = model.getChartGroup();

        varyColorsBox.setSelected(chartGroup.isVaryColors());
        seriesLinesBox.setSelected(chartGroup.isSeriesLinesVisible());
        leaderLinesBox.setSelected(chartGroup.isInverted());
        typeCombo.setSelectedIndex(chartGroup.getChartType());
        sliceAngleField.setValue(chartGroup.getHoleSize());
        holeSizeField.setValue(chartGroup.isExploded() ? defaultValue : chartGroup.getGapWidth());
        startAngleField.setValue(chartGroup.getOverlap());
        bubbleScaleField.setValue(chartGroup.getSeriesCount());
        // doughnutSizeText shows the group's explosion as a double, for example 25.0, while
        // explosionText shows the model's explosion as an integer. applyValues parses them back
        // with parseValue and parseInt.
        doughnutSizeText.setText(Double.toString(chartGroup.getExplosion()));
        explosionText.setText(Integer.toString(model.getExplosion()));
        updateVisibility();
    }

    /**
     * Shows one set of type rows per combo index: 0 shows both pie rows and sliceAngleField, 1 the
     * doughnut row and text, 2 both bubble rows and holeSizeField, and 3 the surface row. Any
     * other index, including -1 for no selection, hides all of them. Controls not named here keep
     * their current visibility.
     */
    protected void updateVisibility() {

        int i = typeCombo.getSelectedIndex();

        pieRowA.setVisible(i == 0);
        pieRowB.setVisible(i == 0);
        sliceAngleField.setVisible(i == 0);

        doughnutRow.setVisible(i == 1);
        doughnutSizeText.setVisible(i == 1);

        bubbleRowA.setVisible(i == 2);
        bubbleRowB.setVisible(i == 2);
        holeSizeField.setVisible(i == 2);

        surfaceRow.setVisible(i == 3);

    }

    @Override
	protected void applyValues()
            throws Throwable {

        ChartModel model = getChartModel();
        ChartGroup chartGroup = model.getChartGroup();
        chartGroup
                .setVaryColors(varyColorsBox.isSelected());
        chartGroup
                .setSeriesLinesVisible(seriesLinesBox.isSelected());
        chartGroup
                .setInverted(leaderLinesBox.isSelected());
        // The combo index is cast straight to the chart type, so the combo entries must stay in
        // chart-type order for loadValues and applyValues to round-trip.
        chartGroup
                .setChartType((short) typeCombo.getSelectedIndex());
        chartGroup
                .setPointExploded((int) sliceAngleField.getValue(), false);
        chartGroup
                .setHoleSize((int) holeSizeField.getValue());
        chartGroup
                .setGapWidth((int) startAngleField.getValue());
        chartGroup
                .setOverlap((int) bubbleScaleField.getValue());
        // The two text fields are parsed after the group setters above have run. If either parse
        // throws, those earlier settings have already been written.
        double explosion = parseValue(doughnutSizeText);
        chartGroup
                .setExplosion(explosion);
        int explosion1 = parseInt(explosionText);
        model.setExplosion(explosion1);
    }

    ChartGroupOptionsPanel(ChartDialogBase chartDialogBase) {
        super(chartDialogBase, 1073741914);
    }

    /**
     * Only when the source is the type combo are the rows refreshed, and this happens before the
     * event reaches the base handler.
     */
    public void actionPerformed(ActionEvent e) {
        Object source = e.getSource();
        if (source == typeCombo) {
            updateVisibility();
        }
        super.actionPerformed(e);
    }
}
