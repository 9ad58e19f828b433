/*
 * Query page for delimited text import that shows the delimiter, qualifier and
 * consecutive-delimiter options of the query's DelimitedText handler. The chosen delimiters live
 * in a CharSet that is rebuilt from the checkboxes on every change. Each change also rebuilds a
 * preview by applying the options to a separate preview query shown in a preview book. saveData
 * applies the same options to the real query's handler.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.handler.DelimitedText;
import com.f1j.data.query.DataQuery;
import com.f1j.data.query.FileQuery;
import com.f1j.data.source.File;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.swing.engine.ss.JBook;
import com.quavivan.util.CharSet;
import com.quavivan.util.ControlSpec;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class TextImportDlg extends QueryPage
{
	private	JCheckBox		consecutiveCheck;
	private	JComboBox		qualifierCombo;
	private JCheckBox		tabCheck;
	private JCheckBox		semicolonCheck;
	private JCheckBox		commaCheck;
	private JCheckBox		spaceCheck;
	private JCheckBox		otherCheck;
	private JTextField		otherField;
	private	CharSet			delimiterSet;
	/**
	 * While true, applyDelimiters does nothing, so setting the controls in initControls, such as
	 * the combo index, neither marks the page modified nor refreshes the preview.
	 */
	private	boolean			updating = false;
	/**
	 * Stays -1 until first load; once set, later initControls calls keep the user's qualifier choice
	 * instead of rereading the handler.
	 */
	private int				qualifierIndex = -1;
	/**
	 * Preview book made by createCustomControl; refreshPreview locks and fills it, so it must
	 * exist before the first preview.
	 */
	private	JBook			book;
	private	File			file;
	private FileQueryDialog	host;


	public	TextImportDlg(FileQueryDialog host)
	{
		super(host, 1073741948);
		this.host = host;
		// The host's data source must be a File; its path and code page are used for previews and
		// saving.
		file = (File)host.getDataSource();
	}

	protected void initControls()
	{
		super.initControls();

		consecutiveCheck = getCheckBox(1073873007);
		qualifierCombo	 = getComboBox(1073873001);
		tabCheck 		 = getCheckBox(1073872997);
		semicolonCheck	 = getCheckBox(1073872998);
		commaCheck	 	 = getCheckBox(1073873002);
		spaceCheck 		 = getCheckBox(1073873003);
		otherCheck		 = getCheckBox(1073873005);
		otherField		 = getTextField(1073873006);

		updating				= true;
		DelimitedText control	= getTextHandler(getDataQuery());
		delimiterSet			= new CharSet(control.getDelimiters());

		tabCheck.setSelected(delimiterSet.contains('\t'));
		semicolonCheck.setSelected(delimiterSet.contains(';'));
		commaCheck.setSelected(delimiterSet.contains(','));
		spaceCheck.setSelected(delimiterSet.contains(' '));
		consecutiveCheck.setSelected(control.isTreatConsecutiveDelimitersAsOne());

		// Other delimiters are the set minus tab, semicolon, space and comma; e.g. ",|" checks
		// Comma and puts "|" in the Other field.
		CharSet	otherSet = new CharSet(delimiterSet.toString());
		otherSet.removeChar('\t');
		otherSet.removeChar(';');
		otherSet.removeChar(' ');
		otherSet.removeChar(',');

		if(otherSet.isEmpty())
			otherCheck.setSelected(false);
		else
		{
			otherField.setText(otherSet.toString());
			otherCheck.setSelected(true);
		}

		if(qualifierIndex == -1)
			qualifierIndex = qualifierToIndex(control.getTextQualifier());

		qualifierCombo.setSelectedIndex(qualifierIndex);

		updating = false;

		// The first preview is built right after the controls are loaded.
		updatePreview();
	}

	public	JComponent createCustomControl(ControlSpec spec)
	{
		switch(spec.id)
		{
			// The preview book is kept in a field for refreshPreview as well as being returned as
			// the control.
			case	1073873008:
					book = host.createPreviewBook();
					return	book;
		}

		return	super.createCustomControl(spec);
	}

	public void actionPerformed(ActionEvent e)
	{
		Object	source = e.getSource();

		if(source == commaCheck || source == tabCheck || source == semicolonCheck
				|| source == spaceCheck || source == otherCheck || source == otherField
				|| source == consecutiveCheck || source == qualifierCombo)
		{
			// The combo index is saved before applying, so it lasts past a later initControls.
			if(source == qualifierCombo)
				qualifierIndex = qualifierCombo.getSelectedIndex();

			applyDelimiters();
		}

		super.actionPerformed(e);
	}

	/**
	 * Rebuilds the delimiter set from scratch; the Other field's characters are appended as typed,
	 * so Comma with Other "|#" gives ",|#". The page is then marked modified and the preview
	 * rebuilt.
	 */
	private void applyDelimiters()
	{
		if(updating)	return;

		delimiterSet.clear();

		if(commaCheck.isSelected())	delimiterSet.addChar(',');
		if(tabCheck.isSelected())	delimiterSet.addChar('\t');
		if(semicolonCheck.isSelected())	delimiterSet.addChar(';');
		if(spaceCheck.isSelected())	 delimiterSet.addChar(' ');
		if(otherCheck.isSelected())	delimiterSet.append(otherField.getText());

		setModified(true);
		refreshPreview();
	}

	/**
	 * Double quote maps to 0, single quote to 1, and anything else to 2; indexToQualifier maps 2
	 * or any other index to the char 0.
	 */
	private	int	qualifierToIndex(char q)
	{
		if(q == '"')	return 0;
		if(q == '\'')	return 1;
		return 2;
	}

	private	char indexToQualifier(int idx)
	{
		if(idx == 0)	return '"';
		if(idx == 1)	return '\'';
		return 0;
	}

	/**
	 * Besides the UI choices, the code page is always taken from the file source, and
	 * qualifierIndex is updated from the combo.
	 */
	private	void applyOptions(DelimitedText control) throws Throwable
	{
		DelimitedText	handler = control;

		handler.setTreatConsecutiveDelimitersAsOne(consecutiveCheck.isSelected());
		handler.setCodePage(file.getCodePage());

		qualifierIndex = qualifierCombo.getSelectedIndex();
		handler.setTextQualifier(indexToQualifier(qualifierIndex));
		handler.setDelimiters(delimiterSet.toString());
	}

	/**
	 * Ticks Other and rebuilds the set, so the Other field's text is added to the delimiters.
	 */
	public	void resetDelimiters()
	{
		otherCheck.setSelected(true);
		applyDelimiters();
	}

	public	void saveData() throws Throwable
	{
		super.saveData();
		applyOptions(getTextHandler(getDataQuery()));
	}

	private	DelimitedText getTextHandler(DataQuery query)
	{
		return (DelimitedText)query.getDataHandler();
	}

	/**
	 * Under the preview book's lock, resets the preview, points the preview file source at the
	 * same path, binds it to this page's book, copies the mapper and prepares the handler before
	 * showing metadata and preview data. Errors go to handleError, and the lock is released in
	 * finally.
	 */
	private	void	refreshPreview()
	{
		book.getLock();

		try
		{
			host.resetPreview(book);
			
			File		dataFile = (File)host.getSourceOfType(2);
			
			dataFile.setFilePath(file.getFilePath());
			dataFile.setBook((BookImpl)getBook().getBook());
			
			FileQuery		query = (FileQuery)host.getPreviewQuery();
			query.setMapper(getDataQuery().getMapper());

			DelimitedText	control = getTextHandler(query);
			host.initHandler(control);
			// The current UI options go to the preview handler only; saveData writes them to the
			// real query.
			applyOptions(control);
			
			host.showPreview(book, query.getMetaData(false), query.getPreviewData());
		}
		catch(Throwable e)
		{
			handleError(e);
		}
		finally
		{
			book.releaseLock();
		}
	}

	private void updatePreview()
	{
		refreshPreview();
	}

	/**
	 * The preview is refreshed before the base confirm runs.
	 */
	protected boolean confirm()
	{
		refreshPreview();
		return	super.confirm();
	}
}
