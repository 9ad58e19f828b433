/*
 * Edits an axis's visibility, grid, tick and length-ratio settings, copying them between the chart
 * model and the controls bound in initControls. loadValues fills the controls, and applyValues
 * checks the length ratio before writing anything back. Each action event first recomputes which
 * controls are enabled from the chart type, scale type, axis type and Y-axis count. The adjacent
 * box and length ratio are exchanged with the model only when the axis type is 1.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.tools.AxisControls;
import com.f1j.swing.tools.ComboSelector;
import com.f1j.swing.tools.DialogBuilder;
import com.f1j.swing.tools.PassiveComponent;
import com.f1j.swing.tools.ReportException;
import com.quavivan.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

class AxisVisibilityPanel extends ChartPanelBase
{
    private JCheckBox         showAxisBox;
    private JCheckBox         majorGridBox;
    private JCheckBox         minorGridBox;
    private JCheckBox         adjacentBox;
    private ComboSelector       lengthRatioPicker;
    private JTextField        lengthRatioField;
    private PassiveComponent  tickLabelControl;

    // Construction
    AxisVisibilityPanel(ChartDialogBase dialog)
    {
        super(dialog, 1073741873);
    }

    // Inherited Methods
    
    protected void initControls()
    {
        super.initControls();
        this.showAxisBox            = this.getCheckBox(1073872944);
        this.majorGridBox           = this.getCheckBox(1073872945);
        this.minorGridBox           = this.getCheckBox(1073872946);
        this.adjacentBox            = this.getCheckBox(1073872947);
        this.lengthRatioPicker      = this.getSelector(1073872948);
        this.lengthRatioField       = this.getTextField(1073872949);
        this.tickLabelControl       = this.getBuilder().getGroupBox(1073872955);
    }

    public void actionPerformed(ActionEvent event)
    {
        this.updateEnabledState();
        super.actionPerformed(event);
    }

    protected void updateEnabledState()
    {
        // Any failure stops the updates where it happens, leaving the later controls in their
        // previous enabled state.
        try 
        {
            ChartModel model        = this.getChartModel();
            short      chartType    = model.getChartType();
            boolean    typeExcluded = chartType == 11 || chartType == 12;
            boolean    linearScale  = model.getAxisScaleType() == 1;
            boolean    valueAxis    = this.isValueAxis();
            int        yAxisCount   = model.getYAxisCount();
            boolean    logScale     = this.isLogScale();

            this.minorGridBox.setEnabled(linearScale);
            this.adjacentBox.setEnabled(valueAxis && !logScale);
            // The length-ratio pair is enabled only for a value axis with more than two Y axes on
            // a non-log scale; with three Y axes it is enabled, with two it is not.
            AxisControls.setDependentEnabled(this.lengthRatioPicker, this.lengthRatioField, valueAxis && yAxisCount > 2 && !logScale);
            AxisControls.setDependentEnabled(this.getComponent(1073872953), this.getComponent(1073872952), !typeExcluded);
            AxisControls.setEnabled(this.tickLabelControl, linearScale);

            // The minor tick controls are only re-evaluated for a linear scale; on other scales
            // they keep their previous state.
            if(linearScale)
            {
                AxisControls.setDependentEnabled(this.getComponent(1073872958), this.getComponent(1073872957), !typeExcluded);
            }

            // Disabled for an excluded chart type, or when the scale is both logarithmic and
            // linear; a log scale that is not linear leaves it enabled.
            this.getComponent(1073872962).setEnabled(!typeExcluded && (!logScale || !linearScale));
            this.getComponent(1073872963).setEnabled(!typeExcluded && !logScale);
        }
        catch(Throwable ignored)
        {
        }
    }
    // Data Handling
    public void loadValues()
        throws Throwable
    {
        ChartModel    model     = this.getChartModel();

        this.showAxisBox.setSelected(model.isAxisVisible());
        this.majorGridBox.setSelected(model.isMajorGridVisible());
        this.minorGridBox.setSelected(model.isMinorGridVisible());

        // For other axis types the adjacent box and the length-ratio field keep whatever they
        // showed before.
        if(this.isValueAxis())
        {
            this.adjacentBox.setSelected(model.isAxisAdjacentVisible());
            this.lengthRatioField.setText(Integer.toString(model.getAxisLengthRatio()));
        }

        DialogBuilder    builder     = this.getBuilder();

        // Tick styles and label position are model codes used directly as combo indices, and
        // applyValues reads them back the same way.
        builder.setSelectedIndex(1073872951, model.getMajorTickStyle());
        builder.setSelectedIndex(1073872956, model.getMinorTickStyle());
        builder.setSelectedIndex(1073872961, model.getTickLabelPosition());
    }

    public void applyValues()
        throws Throwable
    {
        ChartModel      model           = this.getChartModel();
        DialogBuilder     builder         = this.getBuilder();
        ReportException reportException = this.getContext();

        // Any F1Exception here is replaced by the panel's ReportException, which is thrown before
        // any tick, visibility or grid setting below is written.
        try 
        {
            if(this.isValueAxis())
            {
                // Checks the text against the range 1 to 100 before it is parsed and stored.
                reportException.checkRange(this, this.lengthRatioField, 1, 100);
                model.setAxisLengthRatio(this.parseInt(this.lengthRatioField));
            }
        }
        catch(F1Exception exception)
        {
            throw reportException;
        }

        model.setMajorTickStyle((short)builder.getSelectedIndex(1073872951));
        model.setMinorTickStyle((short)builder.getSelectedIndex(1073872956));
        model.setTickLabelPosition((short)builder.getSelectedIndex(1073872961));
        model.setAxisVisible(this.showAxisBox.isSelected());
        model.setMajorGridVisible(this.majorGridBox.isSelected());
        model.setMinorGridVisible(this.minorGridBox.isSelected());

        if(this.isValueAxis())
        {
            model.setAxisAdjacentVisible(this.adjacentBox.isSelected());
        }
    }

    private boolean isValueAxis()
        throws F1Exception
    {
        // Axis type 1 counts as a value axis for loadValues, applyValues and updateEnabledState.
        return this.getChartModel().getAxisType() == 1;
    }
}
