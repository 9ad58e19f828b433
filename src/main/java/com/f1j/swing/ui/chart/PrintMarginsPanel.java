/*
 * Edits the chart's four print margins and two centering flags, showing the margins in a unit
 * chosen from a combo box. The current display unit is kept in unit and passed to a UnitConverter;
 * each conversion between text and model value pairs it with unit code 2. Changing the combo
 * rewrites each field's text in the new unit. loadValues takes the unit from the converter, and
 * applyValues writes it back after storing the margins.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.stdgui.tools.UnitConverter;
import com.f1j.swing.tools.ReportException;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

class PrintMarginsPanel extends ChartPanelBase
{
    private JTextField    topMarginField;
    private JTextField    bottomMarginField;
    private JTextField    leftMarginField;
    private JTextField    rightMarginField;
    private JComboBox     unitComboBox;
    private JCheckBox     centerHorizontalBox;
    private JCheckBox     centerVerticalBox;
    /**
     * Built from the dialog's unit information; its parse call leaves the result in its value
     * field, which readMargin then reads.
     */
    private UnitConverter unitConverter;
    /**
     * Display unit code, one more than the combo index, so index 0 means unit 1.
     */
    private short         unit;

    // Construction
    PrintMarginsPanel(ChartDialogBase dialog)
    {
        super(dialog, 1073741902);
        this.unitConverter = new UnitConverter(dialog.getUnitInfo());
    }
    // Event Handling
    protected void initControls()
    {
        super.initControls();
        this.topMarginField        = this.getTextField(1073873014);
        this.bottomMarginField     = this.getTextField(1073873012);
        this.leftMarginField       = this.getTextField(1073873016);
        this.rightMarginField      = this.getTextField(1073873015);
        this.unitComboBox          = this.getComboBox(1073873029);
        this.centerHorizontalBox   = this.getCheckBox(1073873025);
        this.centerVerticalBox     = this.getCheckBox(1073873026);
    }

    public void actionPerformed(ActionEvent event)
    {
        if(event.getSource() == this.unitComboBox)
        {
            // Combo index 2 selects unit 3, matching the offset used in loadValues.
            short newUnit = (short)(this.unitComboBox.getSelectedIndex() + 1);

            // Each field is converted from the old unit before unit is replaced; swapping the
            // order would convert from the new unit to itself.
            this.topMarginField.setText(this.unitConverter.convert(this.topMarginField.getText(), this.unit, newUnit));
            this.bottomMarginField.setText(this.unitConverter.convert(this.bottomMarginField.getText(), this.unit, newUnit));
            this.leftMarginField.setText(this.unitConverter.convert(this.leftMarginField.getText(), this.unit, newUnit));
            this.rightMarginField.setText(this.unitConverter.convert(this.rightMarginField.getText(), this.unit, newUnit));
            this.unit = newUnit;
        }

        super.actionPerformed(event);
    }

    protected JComponent getInitialFocusComponent()
    {
        return this.topMarginField;
    }
    // Data Handling
    public void loadValues()
        throws Throwable
    {
        ChartModel model = this.getChartModel();

        // The display unit comes from the converter's shared setting, and applyValues writes it
        // back.
        this.unit = this.unitConverter.getUnit();
        this.topMarginField.setText(this.unitConverter.convert(model.getPrintTopMargin(), this.unit, (short)2));
        this.bottomMarginField.setText(this.unitConverter.convert(model.getPrintBottomMargin(), this.unit, (short)2));
        this.leftMarginField.setText(this.unitConverter.convert(model.getPrintLeftMargin(), this.unit, (short)2));
        this.rightMarginField.setText(this.unitConverter.convert(model.getPrintRightMargin(), this.unit, (short)2));
        // The combo is set after the fields, applying the offset from actionPerformed in reverse.
        this.unitComboBox.setSelectedIndex(this.unit - 1);
        this.centerHorizontalBox.setSelected(model.isPrintHCenter());
        this.centerVerticalBox.setSelected(model.isPrintVCenter());
    }

    private double readMargin(JTextField field)
        throws ReportException
    {
        // Text that does not parse or lies outside 0..48 is reported as invalid.
        if(!this.unitConverter.parse(field.getText(), this.unit, (short)2) ||
           this.unitConverter.value < 0.0 ||
           this.unitConverter.value > 48.0) this.reportInvalid(field);

        // The value comes from the converter's shared field, which the parse call above sets.
        return this.unitConverter.value;
    }

    public void applyValues()
        throws Throwable
    {
        ChartModel model        = this.getChartModel();
        // All four margins are read and checked before any of them is written to the model.
        double     topMargin    = this.readMargin(this.topMarginField);
        double     bottomMargin = this.readMargin(this.bottomMarginField);
        double     leftMargin   = this.readMargin(this.leftMarginField);
        double     rightMargin  = this.readMargin(this.rightMarginField);

        model.setPrintTopMargin(topMargin);
        model.setPrintBottomMargin(bottomMargin);
        model.setPrintLeftMargin(leftMargin);
        model.setPrintRightMargin(rightMargin);
        model.setPrintHCenter(this.centerHorizontalBox.isSelected());
        model.setPrintVCenter(this.centerVerticalBox.isSelected());
        // The unit goes back to the converter only after every margin has been stored.
        this.unitConverter.setUnit(this.unit);
    }
}
