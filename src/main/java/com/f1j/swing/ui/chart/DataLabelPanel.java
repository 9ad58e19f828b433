/*
 * Edits which parts a data label shows, the separator and the leader lines. Tri-state checks let
 * an undefined label type show as state 2 on all five type checks. The label type is a bit mask,
 * with 1 for the value check, 2 for category name, 4 for series name, 8 for percent and 0x10 for
 * bubble size; loadValues reads it and applyChanges rebuilds it into the original format. With a
 * preview, applyChanges runs on each action; without one, applyValues calls it.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.chart.DataLabelFormat;
import com.f1j.chart.Format;
import com.f1j.swing.tools.DialogBuilder;
import com.f1j.swing.tools.TriStateCheckBox;
import com.quavivan.util.ControlSpec;

import javax.swing.JComboBox;
import javax.swing.JComponent;

//----------------------------------------------------------------------------
// DataLabelPanel
//----------------------------------------------------------------------------
/**
 * Settings for chart's data labels.
 */
class DataLabelPanel extends ChartPreviewPanel {
    private TriStateCheckBox seriesValueCheck;
    private TriStateCheckBox categoryNameCheck;
    private TriStateCheckBox seriesNameCheck;
    private TriStateCheckBox percentCheck;
    private TriStateCheckBox bubbleSizeCheck;
    private TriStateCheckBox leaderLinesCheck;

    private JComboBox separatorCombo;
    /**
     * Set once from the chart type in the constructor; initControls and refreshControls read it to
     * choose a pair of checks.
     */
    private boolean isPieType;

    /**
     * Create panel for editing data labels.
     *
     * @param dialog to use panel
     * @param isEditor whether the panel shows a preview of the changes
     */
    DataLabelPanel(ChartDialogBase dialog, boolean isEditor) {
        // isEditor chooses the title id and also turns the preview on.
        super(dialog, isEditor ? 1073741898 : 1073741899, isEditor);
        short chartType = getChartModel().getChartType();
        isPieType = chartType == 8 || chartType == 9;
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
        seriesValueCheck = getCheckBox(1073873002);
        // Types 8 and 9 use one pair of ids for the category and series name checks and other
        // types use another pair; refreshControls hides the pair not chosen.
        categoryNameCheck = isPieType ?  getCheckBox(1073873003) : getCheckBox(1073873005);
        seriesNameCheck = isPieType ? getCheckBox(1073873004) : getCheckBox(1073873006);

        percentCheck = getCheckBox(1073872995);
        bubbleSizeCheck = getCheckBox(1073873007);
        leaderLinesCheck = getCheckBox(1073873010);
        
        separatorCombo = getComboBox(1073873009);
        // Editable so a separator that is not in the list can be typed; toSeparatorString returns
        // such text unchanged.
        separatorCombo.setEditable(true);
    }

    protected void refreshControls() {
        ChartModel chartModel = getChartModel();
        boolean hasAxes = chartModel.hasAxes();

        // Percent is enabled only for charts without axes.
        percentCheck.setEnabled(!hasAxes);
        bubbleSizeCheck.setEnabled(chartModel.supportsBubbleSize());
        leaderLinesCheck.setVisible(chartModel.supportsLeaderLines());

        // hide the category/series checks of the layout not in use
        if (isPieType) {
            getCheckBox(1073873005).setVisible(false);
            getCheckBox(1073873006).setVisible(false);
        } else {
            getCheckBox(1073873003).setVisible(false);
            getCheckBox(1073873004).setVisible(false);
        }
    }

    public void loadValues() throws Throwable {
        refreshControls();
        Format format = getOriginalFormat();
        DataLabelFormat dataLabelFormat = format.dataLabel();
        // An undefined type sets the five type checks to state 2 rather than to selected or clear;
        // the leader lines check is handled separately below.
        if (dataLabelFormat.isUndefined(DataLabelFormat.eType)) {
            seriesValueCheck.setState(2);
            categoryNameCheck.setState(2);
            seriesNameCheck.setState(2);
            percentCheck.setState(2);
            bubbleSizeCheck.setState(2);
        } else {
            int flags = dataLabelFormat.getType();
            // For example, flags 5 (1|4) select the value and series name checks and clear the
            // other three.
            seriesValueCheck.setSelected((flags & 1) != 0);
            categoryNameCheck.setSelected((flags & 2) != 0);
            seriesNameCheck.setSelected((flags & 4) != 0);
            percentCheck.setSelected((flags & 8) != 0);
            bubbleSizeCheck.setSelected((flags & 0x10) != 0);
        }

        ChartModel chartModel = getChartModel();
        leaderLinesCheck.setSelected(chartModel.isDataLabelLinesVisible());

        if (dataLabelFormat.isUndefined(DataLabelFormat.eSeparator)) {
            // -1 clears the combo selection when no separator is defined.
            separatorCombo.setSelectedIndex(-1);
        } else {
            String separator = dataLabelFormat.getSeparator();
            int index = separatorIndex(separator);
            separatorCombo.setSelectedIndex(index);
            // Text that matches none of the five known separators is put into the editor as it is.
            if (index == -1 && separator != null) {
                separatorCombo.getEditor().setItem(separator);
            }
        }
    }

    public void applyValues() throws Throwable {
        // With a preview, applyChanges has already run on each action, so it is not repeated here.
        if (!hasPreviewFlag()) {
            applyChanges();
        }
    }

    void applyChanges() throws Throwable {
        Format format = getOriginalFormat();
        DataLabelFormat dataLabelFormat = format.dataLabel();

        // The type is written when any of the five checks reports isDefined; it is marked
        // undefined only when none of them does.
        boolean showLabels =
                seriesValueCheck.isDefined() ||
                        categoryNameCheck.isDefined() ||
                        seriesNameCheck.isDefined() ||
                        percentCheck.isDefined() ||
                        bubbleSizeCheck.isDefined();

        if (showLabels) {
            // For example, with the value and percent checks selected, the flags are 1|8 = 9.
            int flags = 0;
            if (seriesValueCheck.isSelected())
                flags |= 1;
            if (categoryNameCheck.isSelected())
                flags |= 2;
            if (seriesNameCheck.isSelected())
                flags |= 4;
            if (percentCheck.isSelected())
                flags |= 8;
            if (bubbleSizeCheck.isSelected())
                flags |= 0x10;
            dataLabelFormat.setType(flags);
        } else {
            dataLabelFormat.setUndefined(DataLabelFormat.eType);
        }

        // Null or empty editor text gives null, which marks the separator undefined.
        String separator = toSeparatorString((String)separatorCombo.getEditor().getItem());
        if (separator != null) {
            dataLabelFormat.setSeparator(separator);
        } else {
            dataLabelFormat.setUndefined(DataLabelFormat.eSeparator);
        }

        ChartModel chartModel = getChartModel();
        chartModel.setDataLabelLinesVisible(leaderLinesCheck.isSelected());
    }

    /**
     * Returns the list position of one of five separators, or -1 for null or other text; the order
     * must match the one toSeparatorString compares against.
     */
    private int separatorIndex(String separator) {
        if (separator != null) {
            if (separator.equals(" "))
                return 0;
            if (separator.equals(", "))
                return 1;
            if (separator.equals("; "))
                return 2;
            if (separator.equals(". "))
                return 3;
            if (separator.equals("\n"))
                return 4;
        }
        return -1;
    }

    /**
     * Maps a displayed separator name back to the separator text; other text is used as is.
     */
    private String toSeparatorString(String itemString) {
        System.out.println(itemString);
        if (itemString != null && itemString.length() > 0) {
            // The resource list is split into the displayed names, and the first five are compared
            // in separatorIndex's order, so item 0 maps to a space and item 4 to a line break.
            String[] items = DialogBuilder.splitList(getResourceString(1073741897));
            if (itemString.equals(items[0]))
                return " ";
            if (itemString.equals(items[1]))
                return ", ";
            if (itemString.equals(items[2]))
                return "; ";
            if (itemString.equals(items[3]))
                return ". ";
            if (itemString.equals(items[4]))
                return "\n";
            // Unmatched text, such as a typed separator, is returned unchanged.
            return itemString;
        } else {
            return null;
        }
    }
}
