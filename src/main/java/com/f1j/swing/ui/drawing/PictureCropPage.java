/*
 * Edits the four crop values of a PictureFormat through text fields of an options page. loadValues
 * fills each field from the format, leaving it empty when that value is undefined. saveValues
 * parses each field: an empty field marks the property undefined, and a parsed number is written
 * back. Parsing and formatting share one UnitFormatter built from the dialog's unit settings, with
 * negative values allowed.
 */
package com.f1j.swing.ui.drawing;

import com.quavivan.drawing.PictureFormat;
import com.f1j.stdgui.tools.UnitFormatter;

import javax.swing.JTextField;

/**
 *
 * This class provides an interface to modify picture cropping properties.
 */
public class PictureCropPage extends OptionsPage {
	
	private JTextField cropLeftField;
    private JTextField cropRightField;
    private JTextField cropTopField;
    private JTextField cropBottomField;
    
    private UnitFormatter formatter;
    private PictureFormat pictureFormat;

    /**
     * Creates an instance of PictureCropPage.<p>
     * 
     * @param optionsDialog the options dialog.
     * @param pictureFormat the picture format that this page modifies.
     */
    PictureCropPage(OptionsDialog optionsDialog, PictureFormat pictureFormat) {
        super(optionsDialog, 0x4000000a);
        this.pictureFormat = pictureFormat;
        formatter = new UnitFormatter(optionsDialog.getUnitSettings());
        // Lets the formatter accept negative crop values; the range check in parseValue bounds
        // them.
        formatter.setFlags(UnitFormatter.ALLOW_NEGATIVE);
    }

    protected void initControls() {
        super.initControls();
        // initControls must run before loadValues or saveValues, because those methods use the
        // fields assigned here.
        cropLeftField = getTextField(0x40020030);
        cropRightField = getTextField(0x40020034);
        cropTopField = getTextField(0x40020032);
        cropBottomField = getTextField(0x40020036);
    }

    public void loadValues() throws Throwable {
        cropBottomField.setText(formatValue(PictureFormat.eCropBottom, pictureFormat.getCropBottom()));
        cropLeftField.setText(formatValue(PictureFormat.eCropLeft, pictureFormat.getCropLeft()));
        cropRightField.setText(formatValue(PictureFormat.eCropRight, pictureFormat.getCropRight()));
        cropTopField.setText(formatValue(PictureFormat.eCropTop, pictureFormat.getCropTop()));
    }

    public void saveValues() throws Throwable {
        double value = parseValue(PictureFormat.eCropBottom, cropBottomField);
        // NaN comes only from a blank field, which parseValue has already marked undefined, so no
        // setter runs for it.
        if(!Double.isNaN(value)) {
            pictureFormat.setCropBottom(value);
        }
        value = parseValue(PictureFormat.eCropLeft, cropLeftField);
        if(!Double.isNaN(value)) {
            pictureFormat.setCropLeft(value);
        }
        value = parseValue(PictureFormat.eCropRight, cropRightField);
        if(!Double.isNaN(value)) {
            pictureFormat.setCropRight(value);
        }
        value = parseValue(PictureFormat.eCropTop, cropTopField);
        if(!Double.isNaN(value)) {
            pictureFormat.setCropTop(value);
        }
    }

    private String formatValue(PictureFormat.Property property, double value) {
        // An undefined crop value shows as an empty field rather than as a formatted number.
        return pictureFormat.isUndefined(property) ? "" : formatter.format(value, getUnitFlags(), getPrecisionFlags());
    }

    private double parseValue(PictureFormat.Property property, JTextField control) throws Throwable {
        String text = control.getText();
        if(text.trim().length() == 0) {
            pictureFormat.setUndefined(property);
            // 0.0/0.0 is NaN, the signal to saveValues that the field was blank.
            return (0.0D / 0.0D);
        }
        // Text that fails to parse, or a value below -169093 or above 169093, marks the control
        // invalid; formatter.value is returned either way.
        if(!formatter.parse(text, getUnitFlags(), getPrecisionFlags()) || formatter.value < -169093D || formatter.value > 169093D) {
            markInvalid(control);
        }
        return formatter.value;
    }

    /**
     * Fixed flag values passed to every format and parse call on this page.
     */
    private final short getUnitFlags() { return 2; }
	private final short getPrecisionFlags() { return 4; }

}
