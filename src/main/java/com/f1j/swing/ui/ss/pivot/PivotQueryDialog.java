package com.f1j.swing.ui.ss.pivot;

import com.f1j.data.query.DataQuery;
import com.f1j.ss.pivot.PivotRange;
import com.f1j.swing.tools.ToggleState;
import com.f1j.swing.tools.Dialogs;
import com.f1j.swing.ui.ss.report.QueryChooser;
import com.quavivan.util.F1Exception;
import com.quavivan.util.RscBase;
import com.quavivan.util.ControlSpec;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * <p>
 * PivotQueryDialog class.
 * </p>
 */
public class PivotQueryDialog extends PivotPageBase {
    /**
     * Built in createCustomControl, so it stays null until that control id has been created.
     */
    private QueryChooser queryChooser;

    /**
     * @param aBase
     *            a {@link com.f1j.swing.ui.ss.pivot.PivotWizard} object.
     */
    PivotQueryDialog(PivotWizard aBase) {
        super(aBase, 0x40000026);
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
        // The chooser starts from the definition's current query if there is one; when reading it
        // fails, it starts from null.
        if (cs.id == 1073872947) {
            DataQuery q = null;
            // An F1Exception here is ignored on purpose, so the page still opens with an empty
            // chooser.
            try {
                q = getPivotDef().getDataSourceInfo().getDataQuery();
            } catch (F1Exception e) {
            }

            queryChooser = new QueryChooser(this, getOwner().getQuerySource(), q, getOwner()
                    .getQueryContext());
            return queryChooser;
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

        // Reloads the chooser only when the base class says state should be loaded, keeping user
        // edits otherwise.
        if (shouldLoadState())
            queryChooser.loadSelection();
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
        // Commits pending edits first, so that getSelectedQuery returns what the user last typed.
        queryChooser.commitSelection();

        DataQuery q = queryChooser.getSelectedQuery();

        // Unlike the range page, this does not call super.applyState, and nothing here catches
        // errors, so failures reach the caller.
        PivotRange r = getPivotDef().getDataSourceInfo().findPivotRangeForQuery(q);
        if (r == null)
            getPivotDef().getDataSourceInfo().setDataQuery(q);
        else {
            // The query already feeds a pivot table; ask whether to reuse it.
            String name = getPivotDef().getDataSourceInfo()
                    .getPivotRangeDisplayName(r);
            // Zero is the yes answer, so the existing pivot range is reused; no keeps this query
            // as a new source.
            if (0 == Dialogs.showConfirmDialog(this, RscBase.formatString(
                    getResourceString(0x40000003), name),
                    getBook().getApplicationName(), JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE))
                // They want the old one.
                getPivotDef().getDataSourceInfo().setSourcePivotRange(r);
            else
                // A new one.
                getPivotDef().getDataSourceInfo().setDataQuery(q);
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

        // A query source always moves on to field setup.
        configureFieldsStep();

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

        // After the layout step, item setup comes next.
        configureItemsStep();

        return true;
    }
}
