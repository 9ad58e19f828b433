/*
 * Edits the tick frequencies, intersection and crossing flags of a category axis scale, moving
 * them between the chart model and the controls bound in initControls. Each action recomputes the
 * enabled states from the model's lock and availability flags and the log-scale state, then hands
 * the event to the base handler. applyValues range-checks and writes the three numeric fields one
 * at a time, then writes the check boxes.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.tools.AxisControls;
import com.f1j.swing.tools.ComboSelector;
import com.f1j.swing.tools.ReportException;
import com.quavivan.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

class CategoryScalePanel extends ChartPanelBase
{
    private JTextField      tickFrequencyField;
    private JTextField      tickLabelFrequencyField;
    private JTextField      intersectionField;
    private JCheckBox       crossBetweenBox;
    private JCheckBox       reversedBox;
    private JCheckBox       crossMaxBox;
    private JCheckBox       autoTickBox;
    private ComboSelector   intersectionPicker;
    private ComboSelector   tickFrequencyPicker;
    private ComboSelector   tickLabelPicker;

    // Construction
    CategoryScalePanel(ChartDialogBase dialog)
    {
        super(dialog, 1073741879);
    }

    // Inherited Methods
    
    protected void initControls()
    {
        super.initControls();
        this.reversedBox            = this.getCheckBox(1073872968);
        this.crossBetweenBox        = this.getCheckBox(1073872969);
        this.crossMaxBox            = this.getCheckBox(1073872970);
        this.tickFrequencyField     = this.getTextField(1073872975);
        this.tickLabelFrequencyField = this.getTextField(1073872973);
        this.intersectionField      = this.getTextField(1073872977);
        this.intersectionPicker     = this.getSelector(1073872976);
        this.autoTickBox            = this.getCheckBox(1073872972);
        this.tickLabelPicker        = this.getSelector(1073872974);
        this.tickFrequencyPicker    = this.getSelector(1073872971);
    }

    public void actionPerformed(ActionEvent event)
    {
        this.updateEnabledState();
        super.actionPerformed(event);
    }

    protected void updateEnabledState()
    {
        // An F1Exception from the model ends the updates early, so controls after the failing call
        // keep their previous enabled state.
        try 
        {
            ChartModel model = this.getChartModel();
            // A locked tick frequency disables the label frequency field and both dependent pairs
            // below, whatever the auto box shows.
            boolean tickFrequencyLocked = model.isAxisScaleTickFrequencyLocked();

            this.crossBetweenBox.setEnabled(model.isAxisScaleCrossBetweenAvailable());
            this.crossMaxBox.setEnabled(!this.isLogScale());

            // The label frequency field needs both the auto box cleared and no lock; either one
            // alone disables it.
            this.tickLabelFrequencyField.setEnabled(!this.autoTickBox.isSelected() && !tickFrequencyLocked);

            AxisControls.setDependentEnabled(this.tickFrequencyPicker, this.autoTickBox, !tickFrequencyLocked);
            AxisControls.setDependentEnabled(this.tickLabelPicker, this.tickFrequencyField, !tickFrequencyLocked);
            AxisControls.setDependentEnabled(this.intersectionField, this.intersectionPicker, !this.isLogScale());
        }
        catch(F1Exception ignored)
        {
        }
    }
    // Data Handling
    public void loadValues()
        throws Throwable
    {
        ChartModel model = this.getChartModel();

        this.tickFrequencyField.setText(Integer.toString(model.getAxisScaleTickFrequency()));
        this.tickLabelFrequencyField.setText(Integer.toString(model.getAxisScaleTickLabelFrequency()));
        // The intersection is cast to int for display, so 2.7 shows as 2.
        this.intersectionField.setText(Integer.toString((int)model.getAxisScaleIntersection()));
        this.crossBetweenBox.setSelected(model.isAxisScaleCrossBetween());
        this.reversedBox.setSelected(model.isAxisScaleReversed());
        this.crossMaxBox.setSelected(model.isAxisScaleCrossMax());
        this.autoTickBox.setSelected(model.isAxisScaleAutoTickLabelFrequency());
    }

    public void applyValues()
        throws Throwable
    {
        ChartModel      model           = this.getChartModel();
        ReportException reportException = this.getContext();

        // Each field is range-checked against 1 to 31999 just before its own setter, so a failure
        // on a later field can leave earlier ones already stored in the model.
        try 
        {
            reportException.checkRange(this, this.tickFrequencyField, 1, 31999);
            model.setAxisScaleTickFrequency(this.parseInt(this.tickFrequencyField));
            reportException.checkRange(this, this.tickLabelFrequencyField, 1, 31999);
            // The auto flag is passed together with the interval, so the model receives both in
            // one call.
            model.setAxisScaleTickLabelInterval(this.parseInt(this.tickLabelFrequencyField), this.autoTickBox.isSelected());
            reportException.checkRange(this, this.intersectionField, 1, 31999);
            model.setAxisScaleIntersection(this.parseInt(this.intersectionField), false);
        }
        catch(F1Exception exception)
        {
            // Any F1Exception is replaced by the panel's ReportException, and the three check
            // boxes are written only when all the fields got through.
            throw reportException;
        }

        model.setAxisScaleCrossBetween(this.crossBetweenBox.isSelected());
        model.setAxisScaleReversed(this.reversedBox.isSelected());
        model.setAxisScaleCrossMax(this.crossMaxBox.isSelected());
    }
}
