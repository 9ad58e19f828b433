/*
 * Page of the report range dialog that picks the source query and the range's name and cell area.
 * loadData builds a RangeBuilder from the dialog's query and range and fills the sheet-name helper
 * and the query list. saveData passes the edited fields to that builder, creates or updates the
 * range, and stores the range and its query in the dialog. Queries are listed and matched by their
 * "source.query" label, and Browse can choose one through a query browser.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.data.source.Source;
import com.f1j.ss.report.ReportRange;
import com.f1j.swing.tools.ComboSelector;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

class ReportQueryPage extends ReportPageBase
{
	private SheetNameHelper		sheetNameHelper = new SheetNameHelper(this);
	private	JCheckBox			adjustWidthCheck;
	private JComboBox			queryCombo;
	private JButton				browseButton;
	private ComboSelector		sourcePanel;
	private RangeBuilder		reportContext;
	

	
	ReportQueryPage(ReportRangeDlg dlg)
	{
		super(dlg, 1073742101);
	}
	
	protected void initControls()
	{
		super.initControls();

		sheetNameHelper.initialize();
		sourcePanel		= getSelector(1073873142);
		queryCombo 		= getComboBox(1073873143);
		browseButton 	= getButton(1073873144);
		adjustWidthCheck= getCheckBox(1073873033);
	}
	
	public	void loadData() throws Throwable
	{
		super.loadData();
		// The builder is rebuilt on every load, and saveData uses it, so loadData must have run
		// first.
		reportContext = new RangeBuilder(getBook(),
				getRangeDlg().getQuery(), getRange());
		
		sheetNameHelper.load(reportContext, true);
	
		fillQueries(getRangeDlg().getQuery());

		// When opened from the data manager, Browse is always hidden, and the source and query
		// pickers are hidden too for a new range.
		if(getRangeDlg().isFromDataManager())
		{
			if(getRangeDlg().isNewRange())
			{
				sourcePanel.setVisible(false);
				queryCombo.setVisible(false);
			}
			
			browseButton.setVisible(false);
		}
		
		adjustWidthCheck.setSelected(this.getRange() != null ? getRange().isAdjustColWidth() : false);
	}
	
	/**
	 * Lists every query of every data source, skipping sources whose query array is null, then
	 * selects the given query by its label.
	 */
	private	void	fillQueries(DataQuery selected)
	{
		queryCombo.removeAllItems();
		Source[]	sources = reportContext.getBook().getDataSourceCollection().get();
		
		for(int s = 0; s < sources.length; ++s)
		{
			DataQuery	queries[] = sources[s].getDataQueryCollection().get();
			
			if(queries != null)
			{
				for(int q = 0; q < queries.length; ++q)
				{
					queryCombo.addItem(queryLabel(queries[q]));
				}
			}
		}

		if(selected != null)
			queryCombo.setSelectedItem(queryLabel(selected));
	}

	/**
	 * Example: source "Db" with query "Orders" gives "Db.Orders".
	 */
	private	static String	queryLabel(DataQuery q)
	{
		StringBuffer	buffer = new StringBuffer();
		buffer.append(q.getDataSource().getName()).append('.').append(q.getName());
		return buffer.toString();
	}

	JTextField getNameField()
	{
		return	sheetNameHelper.getRangeField();
	}

	/**
	 * Linear search for the first query whose label equals the selected text; returns null when
	 * none matches.
	 */
	private	DataQuery	selectedQuery()
	{
		String	selected = (String)queryCombo.getSelectedItem();
		Source[]	sources = reportContext.getBook().getDataSourceCollection().get();
		
		for(int s = 0; s < sources.length; ++s)
		{
			DataQuery	queries[] = sources[s].getDataQueryCollection().get();
			
			if(queries != null)
			{
				for(int q = 0; q < queries.length; ++q)
				{
					if(selected.equals(queryLabel(queries[q])))
						return	queries[q];
				}
			}
		}
		return null;
	}
	
	/**
	 * The helper's apply runs first so the builder holds the new name and area. A range is created
	 * only when the dialog has none, and the query is linked in the sheet's data range collection
	 * only when one was found.
	 */
	public	void saveData() throws Throwable
	{
		DataQuery		query = selectedQuery();
		sheetNameHelper.apply(reportContext, query);

		ReportRange		range = getRange() == null ? reportContext.createRange(query)
				: reportContext.updateRange();
		getRangeDlg().setRange(range);

		if(query != null)
		{
			getRangeDlg().setQuery(query);
			range.getSheet().getDataRangeCollection().setDataQuery(range, query);
		}

		range.setAdjustColWidth(adjustWidthCheck.isSelected());
	}
	
	public	void	actionPerformed(ActionEvent e)
	{
		if(e.getSource() == browseButton)
		{
			// A canceled browse, or one that returns no query, leaves the list and the dialog's
			// query unchanged.
			QueryBrowserDlg	dialog = new QueryBrowserDlg(this, getBook(), getRangeDlg().getQuery());

			dialog.show();
			if(dialog.wasCanceled())
				return;
			
			DataQuery	selectedQuery = dialog.getSelectedQuery();
			
			if(selectedQuery != null)
			{
				fillQueries(selectedQuery);
				getRangeDlg().setQuery(selectedQuery);
			}
		}
		else
			super.actionPerformed(e);
	}
}
