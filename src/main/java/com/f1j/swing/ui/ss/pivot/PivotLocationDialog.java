package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.PivotRangeDef;
import com.f1j.swing.engine.ss.RangeField;
import com.f1j.swing.tools.ToggleState;
import com.quavivan.util.ControlSpec;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

/**
 * Last wizard page: places the pivot on a new sheet or at a range on an existing sheet.
 */
public class PivotLocationDialog extends PivotPageBase {
    private RangeField locationField;
    private JButton helpButton;
    private JRadioButton newSheetButton;
    private JRadioButton existingSheetButton;

    /**
     * @param aBase
     *            a {@link com.f1j.swing.ui.ss.pivot.PivotWizard} object.
     */
    PivotLocationDialog(PivotWizard aBase) {
        super(aBase, 0x40000027);
    }

	/**
	 * {@inheritDoc}
	 * 
	 * Overridden to initialize controls.
	 */
    protected void initControls() {
        super.initControls();
        helpButton = getButton(0x40020038);
        newSheetButton = getRadioButton(1073872950);
        existingSheetButton = getRadioButton(1073872951);
    }

    /**
     * <p>
     * createCustomControl.
     * </p>
     * 
     * @param cs
     *            a {@link com.quavivan.util.ControlSpec} object.
     * @return a {@link javax.swing.JComponent} object.
     */
    public JComponent createCustomControl(ControlSpec cs) {
        // Same control id and range field setup as the data source page.
        if (cs.id == 1073872944) {
            locationField = new RangeField(getBook(), 0x60200003);
            locationField.setColumns(20);
            return locationField;
        }
        return super.createCustomControl(cs);
    }

    /**
     * <p>
     * loadState.
     * </p>
     * 
     * @param state
     *            a {@link com.f1j.swing.tools.ToggleState} object.
     * @throws java.lang.Throwable
     *             if any.
     */
    protected void loadState(ToggleState state) throws Throwable {
        super.loadState(state);

        if (shouldLoadState()) {
            // Other location types leave both the buttons and the field untouched.
            PivotRangeDef.ELocationType t = getPivotDef().getLocationType();
            if (t == PivotRangeDef.ELocationType.eNewSheet) {
                newSheetButton.setSelected(true);
                // A new sheet needs no target range, so the field is disabled.
                locationField.setEnabled(false);
            } else if (t == PivotRangeDef.ELocationType.eExistingSheet) {
                existingSheetButton.setSelected(true);
                locationField.setEnabled(true);
                locationField.setRange(getPivotDef().getSourceRange());
            }
        }

        // Final page: Next is always off and Finish is on, whatever state was loaded.
        setBackEnabled(true);
        setNextEnabled(false);
        setFinishEnabled(true);
    }

    /**
     * <p>
     * actionPerformed.
     * </p>
     * 
     * @param e
     *            a {@link java.awt.event.ActionEvent} object.
     */
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);

        // The help button opens a separate range dialog owned by the wizard.
        if (e.getSource() == helpButton) {
            PivotRangeDialog p = new PivotRangeDialog(getOwner());
            p.show();
        } else if (e.getSource() == newSheetButton) {
            // Both handlers keep the field enabled only while the existing sheet option is chosen.
            locationField.setEnabled(!newSheetButton.isSelected());
        } else if (e.getSource() == existingSheetButton) {
            locationField.setEnabled(existingSheetButton.isSelected());
        }
    }

    /**
     * <p>
     * applyState.
     * </p>
     * 
     * @return a boolean.
     * @throws java.lang.Throwable
     *             if any.
     */
    protected boolean applyState() throws Throwable {
        if (!super.applyState())
            return false;
        try {
            // The range is read only for an existing sheet; a new sheet leaves the stored range as
            // it was.
            if (newSheetButton.isSelected())
                getPivotDef().setLocationType(
                        PivotRangeDef.ELocationType.eNewSheet);
            else {
                getPivotDef().setLocationType(
                        PivotRangeDef.ELocationType.eExistingSheet);
                // Set after the location type, so an invalid range still leaves eExistingSheet in
                // place.
                getPivotDef().setSourceRange(locationField.getRange());
            }
        } catch (Throwable e) {
            // As on the source page, showError always throws, so true is not returned.
            showError(locationField, e);
        }
        return true;
    }

    /**
     * <p>
     * finishLayout.
     * </p>
     * 
     * @return a boolean.
     * @throws java.lang.Throwable
     *             if any.
     */
    public boolean finishLayout() throws Throwable {
        if (!super.finishLayout())
            return false;

        // After layout, control goes back to the source step.
        configureSourceStep();

        return true;
    }
}
