/*
 * Edits the margins of a TextboxFormat and its automatic-margins switch on an options page.
 * Toggling the check box writes the auto setting to the format at once, under the page lock, then
 * enables or disables the margin controls and refreshes the fields. While automatic margins are
 * selected the fields show empty and saveValues writes no margins. Otherwise an empty field marks
 * that margin undefined, and parsed text is checked with PlacementValidator and written back.
 */
package com.f1j.swing.ui.drawing;

import com.quavivan.drawing.TextboxFormat;
import com.quavivan.drawing.PlacementValidator;
import com.f1j.stdgui.tools.UnitFormatter;
import com.f1j.swing.tools.AxisControls;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

/**
 *
 * This class provides an interface to modify textbox Margins properties.
 */
public class TextboxMarginsPage extends OptionsPage {
	
	/**
	 * The box's state decides three things: whether the margin controls are enabled, whether the
	 * fields show values, and whether saveValues writes them.
	 */
	private JCheckBox autoMarginsBox;
    private JTextField leftMarginField;
    private JTextField rightMarginField;
    private JTextField topMarginField;
    private JTextField bottomMarginField;
    
    private UnitFormatter formatter;
    private TextboxFormat textboxFormat;
    
    /**
     * Creates an instance of TextboxMarginsPage.<p>
     * 
     * @param optionsDialog the options dialog.
     * @param textboxFormat the textbox format that this page modifies.
     */
    public TextboxMarginsPage(OptionsDialog optionsDialog, TextboxFormat textboxFormat) {
        super(optionsDialog, 0x4000000b);
        this.textboxFormat = textboxFormat;
        formatter = new UnitFormatter(optionsDialog.getUnitSettings());
        formatter.setFlags(UnitFormatter.ALLOW_NEGATIVE);
    }
    
    protected void initControls() {
        super.initControls();
        autoMarginsBox = getCheckBox(0x40020038);
        leftMarginField = getTextField(0x40020030);
        rightMarginField = getTextField(0x40020034);
        topMarginField = getTextField(0x40020032);
        bottomMarginField = getTextField(0x40020036);
    }
    
    public void actionPerformed(ActionEvent actionEvent) {
        if(actionEvent.getSource() == autoMarginsBox) {
            getLock();
            try {
                // The auto setting goes to the format immediately on toggle, not later in
                // saveValues.
                textboxFormat.setAutoMargins(autoMarginsBox.isSelected());
                // Enabling comes first, and updateFields then blanks the fields or fills them from
                // the format, depending on the new box state.
                updateMarginsEnabled();
                updateFields();
            } finally {
            	releaseLock();
            }
        }
        // The base handler still runs for every event, including the check box's.
        super.actionPerformed(actionEvent);
    }
    
    protected void updateMarginsEnabled() {
    	// Enables or disables all controls under one container id together, the opposite of the
    	// box's state.
    	AxisControls.enableControls(getControl(0x40020039), !autoMarginsBox.isSelected());
    }
    
    public void loadValues() throws Throwable {
        // An undefined auto-margins property is shown as checked, so loading such a format blanks
        // every margin field.
        autoMarginsBox.setSelected(textboxFormat.isUndefined(TextboxFormat.eAutoMargins) || textboxFormat.isAutoMargins());
        updateFields();
    }
    
    public void saveValues() throws Throwable {
        // With automatic margins on, nothing is written, so edits to the margin fields are
        // dropped.
        if(!autoMarginsBox.isSelected()) {
            double value = parseMargin(TextboxFormat.eMarginBottom, bottomMarginField);
            if(!Double.isNaN(value)) {
                textboxFormat.setMarginBottom(value);
            }
            value = parseMargin(TextboxFormat.eMarginLeft, leftMarginField);
            if(!Double.isNaN(value)) {
                textboxFormat.setMarginLeft(value);
            }
            value = parseMargin(TextboxFormat.eMarginRight, rightMarginField);
            if(!Double.isNaN(value)) {
                textboxFormat.setMarginRight(value);
            }
            value = parseMargin(TextboxFormat.eMarginTop, topMarginField);
            if(!Double.isNaN(value)) {
                textboxFormat.setMarginTop(value);
            }
        }
    }

    private void updateFields() {
        bottomMarginField.setText(formatMargin(TextboxFormat.eMarginBottom, textboxFormat.getMarginBottom()));
        leftMarginField.setText(formatMargin(TextboxFormat.eMarginLeft, textboxFormat.getMarginLeft()));
        rightMarginField.setText(formatMargin(TextboxFormat.eMarginRight, textboxFormat.getMarginRight()));
        topMarginField.setText(formatMargin(TextboxFormat.eMarginTop, textboxFormat.getMarginTop()));
    }

    private String formatMargin(TextboxFormat.Property format, double value) {
        // Shows an empty field for an undefined margin and for every margin while automatic
        // margins are selected.
        return textboxFormat.isUndefined(format) || autoMarginsBox.isSelected() ? "" : 
        	formatter.format(value, getUnitFlags(), getPrecisionFlags());
    }

    private double parseMargin(TextboxFormat.Property format, JTextField control) throws Throwable {
        String text = control.getText();
        if(text.trim().length() == 0) {
            textboxFormat.setUndefined(format);
            // 0.0/0.0 yields NaN, which tells saveValues that the margin was marked undefined and
            // needs no setter call.
            return (0.0D / 0.0D);
        }
        // Unparseable text or a measure that PlacementValidator rejects marks the control invalid;
        // formatter.value is returned in both cases.
        if(!formatter.parse(text, getUnitFlags(), getPrecisionFlags()) || !PlacementValidator.isValidMeasure(formatter.value)) {
            markInvalid(control);
        }
        return formatter.value;
    }
    
    private final short getUnitFlags() { return 2; }
	private final short getPrecisionFlags() { return 4; }
    
}
