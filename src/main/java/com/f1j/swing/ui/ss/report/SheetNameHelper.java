/*
 * Runs the name field, range field and two sheet radio buttons shared by report pages, owned by
 * either a DialogPage or a ReportPage. load fills the fields from a RangeBuilder and selects the
 * automatic sheet radio. apply writes the fields back and wraps each F1Exception in a
 * ReportException tied to the field that failed. Clicking a radio adds or strips the sheet prefix
 * in the range text.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.swing.tools.ReportException;
import com.quavivan.util.F1Exception;
import com.quavivan.util.TextBuffer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JRadioButton;
import javax.swing.JTextField;

class SheetNameHelper
	implements ActionListener
{
	private DialogPage			owner;
	private	ReportPage			dialog;
	private	JTextField			nameField;
	private	JTextField			rangeField;
	private	JRadioButton		autoSheetRadio;
	private	JRadioButton		sheetNameRadio;
	private	String				sheetName;
	private RangeBuilder		reportContext;
	
	/**
	 * Each constructor sets only one owner; initialize reads the controls from the ReportPage when
	 * set, otherwise from the DialogPage.
	 */
	SheetNameHelper(DialogPage owner)
	{
		this.owner = owner;
	}
	
	SheetNameHelper(ReportPage dlg)
	{
		dialog = dlg;
	}
	
	void	initialize()
	{
		if(dialog == null)
		{
			rangeField 			= owner.getTextField(1073872962);
			autoSheetRadio 		= owner.getRadioButton(1073872961);
			sheetNameRadio		= owner.getRadioButton(1073872963);
			nameField			= owner.getTextField(1073872957);
		}
		else
		{
			rangeField 			= dialog.getTextField(1073872962);
			autoSheetRadio 		= dialog.getRadioButton(1073872961);
			sheetNameRadio		= dialog.getRadioButton(1073872963);
			nameField			= dialog.getTextField(1073872957);
		}
		
		autoSheetRadio.addActionListener(this);
		sheetNameRadio.addActionListener(this);
	}
	
	/**
	 * The remembered sheet name starts as the name of the first sheet in the builder's area.
	 */
	void	load(RangeBuilder reportContext, boolean selectName) throws Throwable
	{
		this.reportContext = reportContext;
		nameField.setText(reportContext.getName());
		sheetName = reportContext.getArea().getSheet1().getName();
		rangeField.setText(reportContext.getRangeText());
		sheetNameRadio.setSelected(false);
		autoSheetRadio.setSelected(true);

		if(selectName)
		{
			nameField.requestFocus();
			nameField.selectAll();
		}
	}
	
	JTextField getRangeField()
	{
		return rangeField;
	}
	
	/**
	 * The sheet-name flag is set first, then the range, then the name with the query; a range
	 * error stops before the name is set.
	 */
	void apply(RangeBuilder reportContext, DataQuery q) throws Throwable
	{
		reportContext.setUseSheetName(sheetNameRadio.isSelected());
		try
		{
			reportContext.setRange(ReportDialogBase.getFieldText(rangeField));
		}
		catch(F1Exception e)
		{
			throw new ReportException(rangeField, e);
		}
		try
		{
			reportContext.setName(ReportDialogBase.getFieldText(nameField), q);
		}
		catch(F1Exception e)
		{
			throw new ReportException(nameField, e);
		}
	}

	/**
	 * Examples: "'My Sheet'!A1:B2" gives "My Sheet", "Sheet1!A1" gives "Sheet1", and text without
	 * '!' gives null.
	 */
	private	static final String	extractSheetName(String range)
	{
		int		anchor = range.indexOf('!');
		if(anchor < 0)	return	null;
		
		String	sheet = range.substring(0, anchor);
		if(sheet.startsWith("'"))
			sheet = sheet.substring(1, sheet.lastIndexOf('\''));
		
		return	sheet;
	}
	
	/**
	 * Example: "'My Sheet'!A1" gives "A1"; text without '!' comes back unchanged.
	 */
	private	static final String	stripSheetName(String range)
	{
		int		anchor = range.indexOf('!');
		if(anchor < 0)	return	range;
		
		return	range.substring(anchor+1);
	}
	
	/**
	 * With the sheet-name radio, the prefix is remembered and removed from the field. With the
	 * automatic radio, a missing prefix is added, taking the remembered name first and then the
	 * active sheet's name. The prefixed text is built from the sheet name, a quote, '!' and the
	 * range text.
	 */
	private	void	updateSheetPrefix()
	{
		if(sheetNameRadio.isSelected())
		{
			sheetName = extractSheetName(rangeField.getText());
			rangeField.setText(stripSheetName(rangeField.getText()));
		}
		else
		{
			try
			{
				if(rangeField.getText().indexOf('!') < 0)
				{
					String	sheet = null;
	
					if(rangeField.getText() != null)
						sheet = extractSheetName(rangeField.getText());
		
					if(sheet == null)
						sheet = sheetName;
		
					if(sheet == null)
						sheet = reportContext.getBook().getSheetName(
						reportContext.getBook().getSheet());
		
					TextBuffer	w = new TextBuffer('\'');
					w.appendString(sheet);
					w.appendChar('\'');
					w.appendChar('!');
					w.appendString(rangeField.getText());
					rangeField.setText(w.toString());
					sheetName = sheet;
				}
			}
			catch(Exception e)
			{
				// On any failure the remembered name is dropped and the field text stays as it
				// was.
				sheetName = null;
			}
		}
	}
	
	public	void	actionPerformed(ActionEvent e)
	{
		if(e.getSource() instanceof JRadioButton)
			updateSheetPrefix();
	}
}
