package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartSeriesFormat;
import com.f1j.chart.Format;
import com.f1j.swing.tools.ReportException;
import com.quavivan.paint.AlignFormat;
import com.quavivan.paint.AlignFormatImpl;
import com.quavivan.util.F1Exception;

import java.awt.event.ActionEvent;

import javax.swing.JComboBox;
import javax.swing.JTextField;

//-------------------------------------------------------------------------
// AxisSectionPage
//-------------------------------------------------------------------------
/**
 * Alignment tab of a chart format dialog: horizontal and vertical alignment and the orientation
 * of the text of the dialog's format; a custom orientation takes the angle typed in.
 */
class AxisSectionPage extends ChartPanelBase {
    private static final AlignFormat.HorizontalAlignment[] horizontals = {
        AlignFormat.eHorizontalLeft, AlignFormat.eHorizontalCenter,
        AlignFormat.eHorizontalRight, AlignFormat.eHorizontalJustify};
    private static final AlignFormat.VerticalAlignment[] verticals = {
        AlignFormat.eVerticalTop, AlignFormat.eVerticalCenter,
        AlignFormat.eVerticalBottom, AlignFormat.eVerticalJustify};
    private static final AlignFormat.Orientation[] orientations = {
        AlignFormat.eOrientationNone, AlignFormat.eOrientationTopToBottom,
        AlignFormat.eOrientationCounterClockwise, AlignFormat.eOrientationClockwise,
        AlignFormat.eOrientationCustom};

    private JComboBox horizontalCombo;
    private JComboBox verticalCombo;
    private JComboBox orientationCombo;
    private JTextField angleField;

    AxisSectionPage(ChartDialogBase dialog) {
        super(dialog, 1073741884);
    }

    protected void initControls() {
        super.initControls();
        horizontalCombo = getComboBox(1073873017);
        verticalCombo = getComboBox(1073873018);
        orientationCombo = getComboBox(1073873019);
        angleField = getTextField(1073873020);
        getBuilder().setComboItems(horizontalCombo, 1073741904);
        getBuilder().setComboItems(verticalCombo, 1073741905);
        getBuilder().setComboItems(orientationCombo, 1073741906);
    }

    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == orientationCombo) {
            updateEnabledState();
        }
        super.actionPerformed(event);
    }

    /** The angle can be typed only for a custom orientation. */
    private void updateEnabledState() {
        angleField.setEnabled(orientationCombo.getSelectedIndex() == orientations.length - 1);
    }

    private AlignFormatImpl getAlignFormat() {
        Format format = getOriginalFormat();
        return format instanceof ChartSeriesFormat ? ((ChartSeriesFormat) format).getAlignFormat() : null;
    }

    private static int indexOf(Object[] values, Object value) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public void loadValues() throws Throwable {
        AlignFormatImpl align = getAlignFormat();
        if (align == null) {
            return;
        }
        horizontalCombo.setSelectedIndex(indexOf(horizontals, align.getHorizontalAlignment()));
        verticalCombo.setSelectedIndex(indexOf(verticals, align.getVerticalAlignment()));
        orientationCombo.setSelectedIndex(indexOf(orientations, align.getOrientation()));
        angleField.setText(Short.toString(align.getRotation()));
        updateEnabledState();
    }

    public void applyValues() throws Throwable {
        AlignFormatImpl align = getAlignFormat();
        if (align == null) {
            return;
        }
        // An entry left blank (no item) keeps the format's value.
        if (horizontalCombo.getSelectedIndex() >= 0) {
            align.setHorizontalAlignment(horizontals[horizontalCombo.getSelectedIndex()]);
        }
        if (verticalCombo.getSelectedIndex() >= 0) {
            align.setVerticalAlignment(verticals[verticalCombo.getSelectedIndex()]);
        }
        int orientation = orientationCombo.getSelectedIndex();
        if (orientation == orientations.length - 1) {
            // custom: the angle runs from -90 to 90 degrees
            ReportException reportException = getContext();
            try {
                reportException.checkRange(this, angleField, -90, 90);
                align.setRotation((short) parseInt(angleField));
            } catch (F1Exception exception) {
                throw reportException;
            }
        } else if (orientation >= 0) {
            align.setOrientation(orientations[orientation]);
        }
    }
}
