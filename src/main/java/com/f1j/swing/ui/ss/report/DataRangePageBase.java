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
}
