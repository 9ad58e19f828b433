package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRange;

/**
 * Base for DataRangeDlg pages; range reads and writes go through the dialog, so every page sees
 * the same range.
 */
public class DataRangePageBase extends DialogPage
{
	public DataRangePageBase(DataRangeDlg manager, int resource_id)
	{
		super(manager, resource_id);
	}

	protected DataRangeDlg getDialog()
	{
		return (DataRangeDlg)getParentDialog();
	}

	protected DataRange getRange()
	{
		return getDialog().syncSelection();
	}

	protected void setRange(DataRange range)
	{
		getDialog().setRange(range);
	}

	protected boolean isAllowEdit()
	{
		return ((DataRangeDlg)getParentDialog()).isAllowEdit();
	}

	private boolean readOnly;

	/** The dialog, which hosts the page's controls. */
	public ReportDialogBase getHost()
	{
		return getDialog();
	}

	/** A read-only page shows the range without letting it be changed. */
	protected boolean isReadOnly()
	{
		return readOnly;
	}

	protected void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
		com.f1j.swing.tools.Dialog.setChildrenEnabled(this, !readOnly);
	}

	/** The dialog applies its changed pages now; false when one failed (it is shown). */
	protected boolean applyChanges()
	{
		return getDialog().applyChanges();
	}

	/** The page is filled again from the range. */
	protected void reload()
	{
		resetPage();
	}

	/** True when the range exists and its page holds no change that is not applied. */
	protected boolean isRangeSaved()
	{
		return getRange() != null && !getDialog().getPage(0).isModified();
	}

	/** Marks the range's page changed, so that the next apply applies it. */
	protected void setRangeDirty(boolean dirty)
	{
		getDialog().getPage(0).setModified(dirty);
	}

	protected boolean isPageSaved()
	{
		return !isModified();
	}

	protected void setPageDirty(boolean dirty)
	{
		setModified(dirty);
	}

	/** Checks the page before it is left; false keeps it shown. */
	protected boolean validatePage()
	{
		return true;
	}

	public boolean canDeactivate()
	{
		return validatePage();
	}
}
