/*
 * Edits an axis scale given by minimum, maximum, major and minor units and intersection, along
 * with the log, reversed and cross-max flags, each bound to a text field or check box in
 * initControls. On every action event the auto check boxes enable or disable their fields.
 * applyValues writes the flags first, then parses the manual values inside one try, naming the
 * field and message for the ReportException context. Finally it reloads the four scale fields from
 * the model.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.tools.ReportException;
import com.quavivan.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

class LinearScalePanel extends ChartPanelBase
{
    private JTextField                 minField;
    private JTextField                 maxField;
    private JTextField                 majorUnitField;
    private JTextField                 minorUnitField;
    private JTextField                 intersectionField;
    private JCheckBox                  autoMinimumBox;
    private JCheckBox                  autoMaximumBox;
    private JCheckBox                  autoMajorUnitBox;
    private JCheckBox                  autoMinorUnitBox;
    private JCheckBox                  automaticIntersectionBox;
    private JCheckBox                  logarithmicBox;
    private JCheckBox                  reversedBox;
    private JCheckBox                  crossMaxBox;
    /**
     * Holds the resources class once classForName has loaded it; every setSource call in
     * applyValues reuses it after the first.
     */
    static Class       resourcesClass;

    // Construction
    LinearScalePanel(ChartDialogBase dialog)
    {
        super(dialog, 1073741925);
    }

    // Inherited Methods
    
    protected void initControls()
    {
        super.initControls();
        this.minField                   = this.getTextField(1073873135);
        this.maxField                   = this.getTextField(1073873136);
        this.majorUnitField             = this.getTextField(1073873137);
        this.minorUnitField             = this.getTextField(1073873138);
        this.intersectionField          = this.getTextField(1073872977);
        this.autoMinimumBox             = this.getCheckBox(1073873096);
        this.autoMaximumBox             = this.getCheckBox(1073873097);
        this.autoMajorUnitBox           = this.getCheckBox(1073873099);
        this.autoMinorUnitBox           = this.getCheckBox(1073873133);
        this.automaticIntersectionBox   = this.getCheckBox(1073873134);
        this.logarithmicBox             = this.getCheckBox(1073873132);
        this.reversedBox                = this.getCheckBox(1073872968);
        this.crossMaxBox                = this.getCheckBox(1073872970);

        // On a log scale the cross-max box gets a different label from the resources.
        if(this.isLogScale()) this.crossMaxBox.setText(this.getResourceString(1073741926));

        short chartType = this.getChartModel().getChartType();
        boolean hideAxisOptions;

        // For chart types 11 and 12 the intersection, reversed and cross-max controls are hidden,
        // though the load and apply methods still read and write them.
        if(chartType == 11 || chartType == 12)
        {
            hideAxisOptions = true;
        }
        else
        {
            hideAxisOptions = false;
        }

        if(hideAxisOptions)
        {
            this.automaticIntersectionBox.setVisible(false);
            this.intersectionField.setVisible(false);
            this.reversedBox.setVisible(false);
            this.crossMaxBox.setVisible(false);
        }
    }

    public void actionPerformed(ActionEvent event)
    {
        this.updateEnabledState();
        super.actionPerformed(event);
    }

    protected void updateEnabledState()
    {
        // Each value field is enabled exactly when its auto box is cleared.
        this.minField.setEnabled(!this.autoMinimumBox.isSelected());
        this.maxField.setEnabled(!this.autoMaximumBox.isSelected());
        this.majorUnitField.setEnabled(!this.autoMajorUnitBox.isSelected());
        this.minorUnitField.setEnabled(!this.autoMinorUnitBox.isSelected());
        this.intersectionField.setEnabled(!this.automaticIntersectionBox.isSelected());
    }
    // Data Handling
    public void loadValues()
        throws Throwable
    {
        ChartModel model = this.getChartModel();

        // The scale fields come from loadScaleValues, the same helper that applyValues uses to
        // refresh them afterwards.
        this.loadScaleValues();
        // Double.toString shows the full stored value, for example 0.5 as "0.5" and 1 as "1.0".
        this.intersectionField.setText(Double.toString(model.getAxisScaleIntersection()));
        this.autoMinimumBox.setSelected(model.isAxisScaleAutoMinimum());
        this.autoMaximumBox.setSelected(model.isAxisScaleAutoMaximum());
        this.autoMajorUnitBox.setSelected(model.isAxisScaleAutoMajorUnit());
        this.autoMinorUnitBox.setSelected(model.isAxisScaleAutoMinorUnit());
        this.automaticIntersectionBox.setSelected(model.isAxisScaleAutomaticIntersection());
        this.logarithmicBox.setSelected(model.isAxisScaleLogarithmic());
        this.reversedBox.setSelected(model.isAxisScaleReversed());
        this.crossMaxBox.setSelected(model.isAxisScaleCrossMax());
    }

    public void applyValues()
        throws Throwable
    {
        boolean             autoMinimum           = false;
        boolean             autoMaximum           = false;
        boolean             autoMajorUnit         = false;
        boolean             autoMinorUnit         = false;
        boolean             logarithmic           = false;
        boolean             automaticIntersection = false;
        ChartModel          model                 = this.getChartModel();

        autoMinimum           = this.autoMinimumBox.isSelected();
        autoMaximum           = this.autoMaximumBox.isSelected();
        autoMajorUnit         = this.autoMajorUnitBox.isSelected();
        autoMinorUnit         = this.autoMinorUnitBox.isSelected();
        logarithmic           = this.logarithmicBox.isSelected();
        automaticIntersection = this.automaticIntersectionBox.isSelected();
        // The log and auto flags are written before any text is parsed, so they reach the model
        // even when a value below fails.
        model.setAxisScaleLogarithmic(logarithmic);
        model.setAxisScaleAutoMinimum(autoMinimum);
        model.setAxisScaleAutoMaximum(autoMaximum);
        model.setAxisScaleAutoMajorUnit(autoMajorUnit);
        model.setAxisScaleAutoMinorUnit(autoMinorUnit);

        ReportException reportException = this.getContext();

        try 
        {
            // The range is set when at least one bound is manual, and an automatic bound is sent
            // as 0.0. With the minimum automatic and the maximum manual, the report names maxField
            // and the model gets (0.0, parsed maximum).
            if(!autoMinimum || !autoMaximum)
            {
                // The message id depends on whether the scale is logarithmic, both for the range
                // here and for the two units below.
                reportException.setSource(autoMinimum ? this.maxField : this.minField, LinearScalePanel.resourcesClass == null ? (LinearScalePanel.resourcesClass = LinearScalePanel.classForName("com.f1j.stdgui.ui.chart.Resources")) : LinearScalePanel.resourcesClass, logarithmic ? 1073741835 : 1073741834);
                model.setAxisScaleValueRange(autoMinimum ? 0.0 : this.parseValue(this.minField), autoMaximum ? 0.0 : this.parseValue(this.maxField));
            }

            // Each unit is parsed only while its auto box is cleared; no unit setter is called for
            // an automatic unit.
            if(!autoMajorUnit)
            {
                reportException.setSource(this.majorUnitField, LinearScalePanel.resourcesClass == null ? (LinearScalePanel.resourcesClass = LinearScalePanel.classForName("com.f1j.stdgui.ui.chart.Resources")) : LinearScalePanel.resourcesClass, logarithmic ? 1073741833 : 1073741832);
                model.setAxisScaleMajorUnit(this.parseValue(this.majorUnitField));
            }

            if(!autoMinorUnit)
            {
                reportException.setSource(this.minorUnitField, LinearScalePanel.resourcesClass == null ? (LinearScalePanel.resourcesClass = LinearScalePanel.classForName("com.f1j.stdgui.ui.chart.Resources")) : LinearScalePanel.resourcesClass, logarithmic ? 1073741833 : 1073741832);
                model.setAxisScaleMinorUnit(this.parseValue(this.minorUnitField));
            }

            // The intersection is parsed and stored even when it is automatic, with the automatic
            // flag passed alongside.
            reportException.setSource(this.intersectionField, LinearScalePanel.resourcesClass == null ? (LinearScalePanel.resourcesClass = LinearScalePanel.classForName("com.f1j.stdgui.ui.chart.Resources")) : LinearScalePanel.resourcesClass, 1073741836);
            model.setAxisScaleIntersection(this.parseValue(this.intersectionField), automaticIntersection);
        }
        catch(F1Exception exception)
        {
            // Any F1Exception is replaced by the ReportException context, as last set by
            // setSource, and the reversed and cross-max flags are then not written.
            throw reportException;
        }

        model.setAxisScaleReversed(this.reversedBox.isSelected());
        model.setAxisScaleCrossMax(this.crossMaxBox.isSelected());
        // Refreshes the four scale fields from the model, so they show the model's values after
        // the update rather than the typed text.
        this.loadScaleValues();
    }

    /**
     * Each value goes through Double.toString, so a stored 10 appears as "10.0".
     */
    private void loadScaleValues()
        throws F1Exception
    {
        ChartModel model = this.getChartModel();

        this.minField.setText(Double.toString(model.getAxisScaleMinimum()));
        this.maxField.setText(Double.toString(model.getAxisScaleMaximum()));
        this.majorUnitField.setText(Double.toString(model.getAxisScaleMajorUnit()));
        this.minorUnitField.setText(Double.toString(model.getAxisScaleMinorUnit()));
    }
    // Static Methods
    static Class classForName(String className)
    {
        try 
        {
            // A missing class becomes NoClassDefFoundError, an unchecked Error, so callers need no
            // throws clause or try block.
            return Class.forName(className);
        }
        catch(ClassNotFoundException exception)
        {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }
}
