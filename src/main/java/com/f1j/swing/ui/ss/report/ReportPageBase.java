/*
 * Base for the report range dialog's pages, giving typed access to that dialog and the ReportRange
 * it currently holds.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.ss.report.ReportRange;

class ReportPageBase extends DialogPage
{
	public	ReportPageBase(ReportRangeDlg dlg, int resourceID)
	{
		super(dlg, resourceID);
	}
	
	protected	ReportRangeDlg		getRangeDlg()
	{
		return	(ReportRangeDlg)getParentDialog();
	}
	
	protected	ReportRange			getRange()
	{
		return getRangeDlg().syncSelection();
	}
}
