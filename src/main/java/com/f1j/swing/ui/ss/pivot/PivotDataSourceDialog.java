package com.f1j.swing.ui.ss.pivot;

import com.f1j.spreadsheet.CellPoint2;
import com.f1j.ss.pivot.DataSourceInfo;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.swing.engine.ss.RangeField;
import com.f1j.swing.tools.ToggleState;
import com.f1j.swing.tools.Dialogs;
import com.quavivan.util.ControlSpec;
import com.quavivan.util.RscBase;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Wizard page where the user picks a cell range as the pivot source; if that range already feeds a
 * pivot, it offers to reuse it.
 */
public class PivotDataSourceDialog extends PivotPageBase {
    private RangeField rangeField;

    /**
     * @param aBase
     *            a {@link com.f1j.swing.ui.ss.pivot.PivotWizard} object.
     */
    PivotDataSourceDialog(PivotWizard aBase) {
        super(aBase, 0x40000024);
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
        // Only the control with this id becomes a range field; every other id falls through to the
        // base class.
        if (cs.id == 1073872944) {
            rangeField = new RangeField(getBook(), 0x60200003);
            rangeField.setColumns(20);
            return rangeField;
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

        // Without this guard, the field keeps what the user typed instead of being reset from the
        // definition.
        if (shouldLoadState())
            rangeField.setRange(getPivotDef().getDataSourceInfo().getRange());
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
        // A veto from the base class stops the page before any source setting changes.
        if (!super.applyState())
            return false;

        try {
            CellPoint2 anchor = rangeField.getRange();

            // A null result means no pivot uses this range yet, so the range is stored directly.
            PivotRange r = getPivotDef().getDataSourceInfo().findPivotRangeForRange(anchor);
            if (r == null)
                getPivotDef().getDataSourceInfo().setRange(anchor);
            else {
                // The range already feeds a pivot table; ask whether to reuse it.
                String name = getPivotDef().getDataSourceInfo()
                        .getPivotRangeDisplayName(r);
                // Zero is the yes answer: the existing pivot range becomes the source; any other
                // answer stores the typed range.
                if (0 == Dialogs.showConfirmDialog(this, RscBase.formatString(
                        getResourceString(0x40000003), name),
                        getBook().getApplicationName(),
                        JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE))
                    // They want the old one.
                    getPivotDef().getDataSourceInfo().setSourcePivotRange(r);
                else
                    // A new one.
                    getPivotDef().getDataSourceInfo().setRange(anchor);
            }
        } catch (Throwable e) {
            // An unreadable range is reported at the field; showError always throws, so the method
            // does not return true and the step stops.
            showError(rangeField, e);
        }

        return true;
    }

    /**
     * <p>
     * finishRange.
     * </p>
     * 
     * @return a boolean.
     * @throws java.lang.Throwable
     *             if any.
     */
    public boolean finishRange() throws Throwable {
        if (!super.finishRange())
            return false;

        // A list source goes straight to field setup; every other type goes back through the
        // source step.
        if (getPivotDef().getDataSourceInfo().getType() != DataSourceInfo.EType.eList)
            configureSourceStep();
        else
            configureFieldsStep();

        return true;
    }
}
