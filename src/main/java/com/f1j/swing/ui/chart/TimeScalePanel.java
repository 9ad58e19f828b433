/*
 * Edits a time-scale axis. Minimum, maximum and intersection use three ValuePickers created as
 * custom controls, base and major units use a count plus a combo index, and the reversed,
 * cross-between and cross-max flags use check boxes. initControls binds the rest and fills both
 * combos with one item list. Each action recomputes the enabled states from the auto boxes and the
 * log scale. applyValues writes the auto flags, then checks and stores the manual values inside
 * one try that reports through the ReportException context. Last it stores the flags and reloads
 * the scale controls from the model.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.tools.AxisControls;
import com.f1j.swing.tools.ReportException;
import com.f1j.swing.tools.ValuePicker;
import com.quavivan.util.F1Exception;
import com.quavivan.util.ObjConst;
import com.quavivan.util.ControlSpec;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

class TimeScalePanel extends ChartPanelBase
{
    private JCheckBox     reversedBox;
    private JCheckBox     crossBetweenBox;
    private JCheckBox     crossMaxBox;
    private JCheckBox     autoMinimumBox;
    private JCheckBox     autoMaximumBox;
    private JCheckBox     autoUnitBox;
    private JCheckBox     autoIntervalBox;
    private JCheckBox     automaticIntersectionBox;
    private JComboBox     unitComboBox;
    private JComboBox     intervalComboBox;
    private JTextField    unitIntervalField;
    private JTextField    intervalField;
    private ValuePicker   minimumPicker;
    private ValuePicker   maximumPicker;
    private ValuePicker   intersectionPicker;
    /**
     * Caches the resources class after the first classForName call, shared by every setSource call
     * in applyValues.
     */
    static Class          resourcesClass;

    // Construction
    TimeScalePanel(ChartDialogBase dialog)
    {
        super(dialog, 1073741921);
    }

    // Inherited Methods
    
    protected void initControls()
    {
        super.initControls();
        this.reversedBox                    = this.getCheckBox(1073872968);
        this.crossBetweenBox                = this.getCheckBox(1073872969);
        this.crossMaxBox                    = this.getCheckBox(1073872970);
        this.autoMinimumBox                 = this.getCheckBox(1073873096);
        this.autoMaximumBox                 = this.getCheckBox(1073873097);
        this.autoUnitBox                    = this.getCheckBox(1073873098);
        this.autoIntervalBox                = this.getCheckBox(1073873099);
        this.automaticIntersectionBox       = this.getCheckBox(1073873100);
        this.unitIntervalField              = this.getTextField(1073873104);
        this.intervalField                  = this.getTextField(1073873105);
        this.unitComboBox                   = this.getComboBox(1073873106);
        this.intervalComboBox               = this.getComboBox(1073873107);

        // Both combo boxes get the same item list, so their indices compare directly in
        // applyValues.
        this.getBuilder().setComboItems(this.unitComboBox, 1073741922);
        this.getBuilder().setComboItems(this.intervalComboBox, 1073741922);
    }

    public JComponent createCustomControl(ControlSpec spec)
    {
        // The three picker ids build ValuePickers and keep them in fields; loadValues, applyValues
        // and updateEnabledState use these fields, so the controls must be created first.
        switch (spec.id)
        {
            case 1073872977:
            return this.intersectionPicker = new ValuePicker(this.getGroup(), 10);

            case 1073873102:
            return this.minimumPicker = new ValuePicker(this.getGroup(), 10);

            case 1073873103:
            return this.maximumPicker = new ValuePicker(this.getGroup(), 10);

            default:
        }

        return super.createCustomControl(spec);
    }

    public void actionPerformed(ActionEvent event)
    {
        this.updateEnabledState();
        super.actionPerformed(event);
    }

    protected void updateEnabledState()
    {
        // The model query sits in its own try, so a failure there does not skip the updates below.
        try
        {
            this.crossBetweenBox.setEnabled(this.getChartModel().isAxisScaleCrossBetweenAvailable());
        }
        catch(F1Exception ignored)
        {
            // the box keeps its state when the model cannot tell
        }
        this.crossMaxBox.setEnabled(!this.isLogScale());
        this.minimumPicker.setEnabled(!this.autoMinimumBox.isSelected());
        this.maximumPicker.setEnabled(!this.autoMaximumBox.isSelected());

        AxisControls.setDependentEnabled(this.unitIntervalField, this.unitComboBox, !this.autoUnitBox.isSelected());
        AxisControls.setDependentEnabled(this.intervalField, this.intervalComboBox, !this.autoIntervalBox.isSelected());
        // On a log scale both the automatic intersection box and the intersection picker are
        // disabled; otherwise the picker follows the box.
        this.automaticIntersectionBox.setEnabled(!this.isLogScale());
        this.intersectionPicker.setEnabled(!this.automaticIntersectionBox.isSelected() && !this.isLogScale());
    }
    // Data Handling
    public void loadValues()
        throws Throwable
    {
        ChartModel model = this.getChartModel();

        // The intersection is loaded here rather than in loadScaleValues, so the refresh at the
        // end of applyValues leaves it alone.
        this.loadScaleValues();
        this.reversedBox.setSelected(model.isAxisScaleReversed());
        this.crossBetweenBox.setSelected(model.isAxisScaleCrossBetween());
        this.crossMaxBox.setSelected(model.isAxisScaleCrossMax());
        this.autoMinimumBox.setSelected(model.isAxisScaleAutoMinimum());
        this.autoMaximumBox.setSelected(model.isAxisScaleAutoMaximum());
        this.autoUnitBox.setSelected(model.isAxisScaleAutoBaseUnit());
        this.autoIntervalBox.setSelected(model.isAxisScaleAutoMajorUnit());
        this.automaticIntersectionBox.setSelected(model.isAxisScaleAutomaticIntersection());
        this.intersectionPicker.setValue(model.getAxisScaleIntersection());
    }

    public void applyValues()
        throws Throwable
    {
        // These locals start false and are replaced by the check box states before use.
        boolean             autoMinimum     = false;
        boolean             autoMaximum     = false;
        boolean             autoUnit        = false;
        boolean             autoInterval    = false;
        ChartModel          model           = this.getChartModel();

        autoMinimum       = this.autoMinimumBox.isSelected();
        autoMaximum       = this.autoMaximumBox.isSelected();
        autoUnit          = this.autoUnitBox.isSelected();
        autoInterval      = this.autoIntervalBox.isSelected();
        // All four auto flags reach the model before any value is checked, so they stay changed if
        // a later check fails.
        model.setAxisScaleAutoMinimum(autoMinimum);
        model.setAxisScaleAutoMaximum(autoMaximum);
        model.setAxisScaleAutoBaseUnit(autoUnit);
        model.setAxisScaleAutoMajorUnit(autoInterval);

        ReportException reportException = this.getContext();

        try 
        {
            if(!autoMinimum || !autoMaximum)
            {
                // Unlike in the linear panel, the range message id does not depend on a log
                // setting. With the maximum automatic and the minimum manual, the report names
                // minimumPicker and the model gets (picked minimum, 0.0).
                reportException.setSource(autoMinimum ? this.maximumPicker : this.minimumPicker, TimeScalePanel.resourcesClass == null ? (TimeScalePanel.resourcesClass = TimeScalePanel.classForName("com.f1j.stdgui.ui.chart.Resources")) : TimeScalePanel.resourcesClass, 1073741834);
                model.setAxisScaleValueRange(autoMinimum ? 0.0 : this.minimumPicker.getValue(), autoMaximum ? 0.0 : this.maximumPicker.getValue());
            }

            short unitIndex     = (short)this.unitComboBox.getSelectedIndex();
            short intervalIndex = (short)this.intervalComboBox.getSelectedIndex();
            // Both counts are parsed even when their auto box is set.
            int unitInterval    = this.parseInt(this.unitIntervalField);
            int interval        = this.parseInt(this.intervalField);

            // When both are manual, the base unit may not be coarser than the major unit, and with
            // the same unit its count may not be larger. For example, a unit index of 2 against an
            // interval index of 1 is rejected, and so is a count of 5 against 3 in the same unit.
            if(!autoUnit && !autoInterval && (unitIndex > intervalIndex || (unitIndex == intervalIndex && unitInterval > interval)))
            {
                reportException.setSource(this.unitIntervalField, TimeScalePanel.resourcesClass == null ? (TimeScalePanel.resourcesClass = TimeScalePanel.classForName("com.f1j.stdgui.ui.chart.Resources")) : TimeScalePanel.resourcesClass, 1073741839);
                ObjConst.throwError();
            }

            if(!autoUnit)
            {
                reportException.setSource(this.unitIntervalField, TimeScalePanel.resourcesClass == null ? (TimeScalePanel.resourcesClass = TimeScalePanel.classForName("com.f1j.stdgui.ui.chart.Resources")) : TimeScalePanel.resourcesClass, 1073741841);
                // The combo index is passed as the unit code, the same mapping loadScaleValues
                // uses when it selects the index from getAxisScaleUnit.
                model.setAxisScaleUnitAndInterval(unitIndex, unitInterval);
            }

            if(!autoInterval)
            {
                reportException.setSource(this.intervalField, TimeScalePanel.resourcesClass == null ? (TimeScalePanel.resourcesClass = TimeScalePanel.classForName("com.f1j.stdgui.ui.chart.Resources")) : TimeScalePanel.resourcesClass, 1073741841);
                // The interval combo index is likewise the major unit type code, which
                // loadScaleValues reads back.
                model.setAxisScaleMajorUnitAndInterval(intervalIndex, interval);
            }
        }
        catch(F1Exception exception)
        {
            // Any F1Exception is replaced by the ReportException context, as last set by
            // setSource, and the intersection and flags below are then not written.
            throw reportException;
        }

        boolean automaticIntersection = this.automaticIntersectionBox.isSelected();

        // An automatic intersection sends 1.0 with its flag set; otherwise the picker's value is
        // sent with false.
        model.setAxisScaleIntersection(automaticIntersection ? 1.0 : this.intersectionPicker.getValue(), automaticIntersection);
        model.setAxisScaleReversed(this.reversedBox.isSelected());
        model.setAxisScaleCrossBetween(this.crossBetweenBox.isSelected());
        model.setAxisScaleCrossMax(this.crossMaxBox.isSelected());
        // Refreshes range, units and intervals from the model, so the controls show what the model
        // kept after the update.
        this.loadScaleValues();
    }

    private void loadScaleValues()
        throws Throwable
    {
        ChartModel model = this.getChartModel();

        this.minimumPicker.setValue(model.getAxisScaleMinimum());
        this.maximumPicker.setValue(model.getAxisScaleMaximum());
        this.unitIntervalField.setText(Integer.toString(model.getAxisScaleUnitInterval()));
        // Model unit codes select combo indices directly, so both combos must keep the item list
        // set in initControls.
        this.unitComboBox.setSelectedIndex(model.getAxisScaleUnit());
        this.intervalField.setText(Integer.toString(model.getAxisScaleMajorUnitInterval()));
        this.intervalComboBox.setSelectedIndex(model.getAxisScaleMajorUnitType());
    }
    // Static Methods
    static Class classForName(String className)
    {
        try 
        {
            // ClassNotFoundException becomes NoClassDefFoundError, which needs no throws clause.
            return Class.forName(className);
        }
        catch(ClassNotFoundException exception)
        {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
