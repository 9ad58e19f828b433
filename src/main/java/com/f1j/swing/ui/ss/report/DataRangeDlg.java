package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRange;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ReportException;

import java.awt.Component;

import javax.swing.JTabbedPane;

/**
 * The Data Range dialog allows you to view create and modify the data range
 * associated with a DataQuery.
 */
public class DataRangeDlg extends ReportDialogBase
{
	private DataRange		range;
	private boolean			allowEdit;
	private DataRangePage	rangeTab;
	private CellFormattingPanel	optionsTab;
	private ReportRangePanel	queryTab;
	private InsertModePanel	sourceTab;


	/**
	 * Construct a data range dialog.
	 * 
	 * @param parent parent window, can be null
	 * @param book JBook to work in, must not be null
	 * @param range data range to be modified, can be null
	 * @param allowEdit true to allow modifying the data range properties
	 */
	public DataRangeDlg(Component parent, JBook book, DataRange range, boolean allowEdit)
	{
		super(parent, book, 1073741951);
		this.range = range;

		rangeTab 	= new DataRangePage(this, allowEdit);
		addPage(rangeTab);
		
		sourceTab 	= new InsertModePanel(this);
		addPage(sourceTab);

		this.allowEdit = allowEdit;
		queryTab 		= new ReportRangePanel(this);
		// The query and formatting tabs start modified only when editing is allowed.
		queryTab.setModified(allowEdit);

		optionsTab = new CellFormattingPanel(this);
		optionsTab.setModified(allowEdit);
		queryTab.setFormattingPanel(optionsTab);

		addPage(queryTab);

		addPage(optionsTab);
	}

	/**
	 * Return the data range.
	 */
	public DataRange syncSelection()
	{
		return range;
	}

	void setRange(DataRange range)
	{
		this.range = range;
	}

	protected void updateTitles(JTabbedPane pane)
	{
		super.updateTitles(pane);

		// A null range is handled like a report range: the report title, with the formatting tab
		// shown.
		if(range == null || range.isReportRange())
		{
			setTitle(getResourceString(1073741952));
			showPage(optionsTab);
		}
		else
		{
			setTitle(getResourceString(1073741951));
			showPage(queryTab);
		}
	}

	boolean isAllowEdit()
	{
		return allowEdit;
	}

	protected void reset()
	{
		super.reset();

		optionsTab.setModified(allowEdit);
		queryTab.setModified(allowEdit);
		// When editing is not allowed, OK stays disabled after reset.
		getOkButton().setEnabled(allowEdit);
	}

	void fail(Throwable e) throws ReportException
	{
		// Switches to the first tab so the name field named in the exception is visible.
		selectPage(0);
		throw new ReportException(rangeTab.getNameField(), e);
	}
}
