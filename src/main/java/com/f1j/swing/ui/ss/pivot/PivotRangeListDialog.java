package com.f1j.swing.ui.ss.pivot;

import com.f1j.ss.pivot.PivotRange;
import com.f1j.swing.tools.ToggleState;
import com.f1j.swing.tools.SortedListPane;

/**
 * <p>
 * PivotRangeListDialog class.
 * </p>
 * 
 */
public class PivotRangeListDialog extends PivotPageBase {

    /**
     * @param aBase
     *            a {@link com.f1j.swing.ui.ss.pivot.PivotWizard} object.
     */
    PivotRangeListDialog(PivotWizard aBase) {
        super(aBase, 0x40000025);
    }

	/**
	 * Taken from the base class in initControls rather than built as a custom control.
	 */
	private SortedListPane rangeList;

	/**
	 * {@inheritDoc}
	 * 
	 * Overridden to initialize controls.
	 */
    protected void initControls() {
        super.initControls();

        rangeList = getListPane(1073872946);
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
            // Cleared first so that loading the page again does not duplicate entries.
            rangeList.clearItems();

            PivotRange[] list = getPivotDef().getDataSourceInfo()
                    .getPivotRanges();

            int i;
            // List positions match getPivotRanges indexes, and applyState relies on that to map
            // the selection back.
            for (i = 0; i < list.length; i++)
                rangeList.addItem(getPivotDef().getDataSourceInfo()
                        .getPivotRangeDisplayName(list[i]));

            PivotRange range = getPivotDef().getDataSourceInfo()
                    .getSourcePivotRange();
            // With no source range chosen yet, the first entry is selected by default.
            if (range == null)
                rangeList.setSelectedIndex(0);
            else
                rangeList.selectItem(getPivotDef().getDataSourceInfo()
                        .getPivotRangeDisplayName(range));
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

        // This assumes the range list has not changed since loading and that something is
        // selected; an empty list or a selection of -1 would throw here.
        getPivotDef().getDataSourceInfo().setSourcePivotRange(
                getPivotDef().getDataSourceInfo().getPivotRanges()[rangeList.getSelectedIndex()]);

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

        configureItemsStep();

        return true;
    }
}
