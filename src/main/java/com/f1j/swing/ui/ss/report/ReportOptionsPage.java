/*
 * Options page of the report range dialog, covering insert mode, custom style, saving the format
 * document and RSML export. loadData sets the controls from the dialog's current ReportRange, or
 * to defaults when it has none. saveData writes the choices back to that range, and on some paths
 * it switches the book's report mode and rebuilds the range's grouping from the query's fields.
 * Edit Style works on a private copy of the range's XSLT document, and saveData copies that copy
 * into the range. The save and export buttons write files while holding the book lock.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.data.DataRange;
import com.f1j.data.GroupingBuilder;
import com.f1j.data.XslDocument;
import com.f1j.data.query.GroupingModelInfo;
import com.f1j.data.query.GroupingModelInfoModifier;
import com.f1j.data.query.QueryMetaData;
import com.f1j.spreadsheet.BookImpl;
import com.f1j.ss.report.ReportGroupingBuilder;
import com.f1j.ss.report.ReportRange;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.BookFileChooser;
import com.f1j.swing.tools.DialogBuilder;
import com.f1j.swing.tools.FileFilter;
import com.f1j.swing.tools.ReportException;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;

public class ReportOptionsPage extends ReportPageBase
{
    private JRadioButton overwriteRadio;
    private JRadioButton insertRadio;
    private JRadioButton shiftRadio;
    private JCheckBox    customStyleCheck;
    private JButton      editStyleButton;
    private JButton		 saveButton;
    private JButton		 exportRsmlButton;
    /**
     * Working copy of the range's style, made the first time Edit Style is pressed and copied into
     * the range only by saveData.
     */
    private XslDocument   xsltDocument = null;

    /**
     * Filled by classForName the first time saveData rejects a custom style, then reused for later
     * errors.
     */
    static Class resourcesClass;

    ReportOptionsPage(ReportRangeDlg dlg)
    {
        super(dlg, 1073742104);
    }

    protected void initControls()
    {
        super.initControls();

        overwriteRadio   = getRadioButton(1073873020);
        insertRadio      = getRadioButton(1073873021);
        shiftRadio       = getRadioButton(1073873022);
        customStyleCheck = getCheckBox(1073873037);
        editStyleButton  = getButton(1073873029);
        saveButton		 = getButton(1073873148);
        exportRsmlButton	 = getButton(1073873149);
    }

    public void loadData()
    	throws Throwable
    {
        super.loadData();

        ReportRange r = getRange();

        // A new range has no format document or query to check, so both file buttons start
        // disabled.
        if(r == null)
        {	// new range
            overwriteRadio.setSelected(true);
            customStyleCheck.setSelected(false);
            saveButton.setEnabled(false);
            exportRsmlButton.setEnabled(false);
        }
        else
        {	// existing range
            short mode = r.getInsertMode();

            // Insert mode 1 selects overwrite and 2 selects insert; any other value selects shift.
            // saveData writes the same values back.
            if(mode == 1)
                overwriteRadio.setSelected(true);
            else
            if(mode == 2)
                insertRadio.setSelected(true);
            else
                shiftRadio.setSelected(true);

            customStyleCheck.setSelected(r.hasCustomStyle());
            saveButton.setEnabled(r.getFormatDocument() != null);
            // Export is enabled only when the range's query result type reports that it can export
            // RSML.
            exportRsmlButton.setEnabled(r.getQuery().getResultType().canExportRSML());
        }

        // Edit Style follows the checkbox here and again in actionPerformed when the checkbox is
        // toggled.
        editStyleButton.setEnabled(customStyleCheck.isSelected());
    }

    public void saveData() throws Throwable
    {
        super.saveData();

        // getRange is non-null here because the query page's saveData, run earlier, sets it.
        if(shiftRadio.isSelected())
            getRange().setInsertMode((short)3);
        else
        if(insertRadio.isSelected())
            getRange().setInsertMode((short)2);
        else
            getRange().setInsertMode((short)1);

        // When a working copy exists it is copied into the range first and the source type is read
        // again, so the checks below see the edited style.
        short sourceType = getRange().getXSLTDocument().getSourceType();

        if(customStyleCheck.isSelected())
        {
            if(xsltDocument != null)
            {
                ((XslDocument)getRange().getXSLTDocument()).copy(xsltDocument, null);
                sourceType = getRange().getXSLTDocument().getSourceType();
            }
            
            // A custom style whose source type is 0 or 3 is rejected with a ReportException tied
            // to the Edit Style button, and its message is looked up in the Resources class.
            if(sourceType == 0 ||
                            sourceType == 3)
            	throw new ReportException(editStyleButton,
            		resourcesClass == null ? (resourcesClass = classForName("com.f1j.stdgui.ui.ss.report.Resources")) : resourcesClass,
            		1073741956);
            
            // The preview-then-design switch runs only when the range had no custom style before
            // or its style changed, so an unchanged custom style leaves the book's mode as it is.
            if(!getRange().hasCustomStyle() || getRange().isStyleModified())
            {
                getRange().setCustomStyle(true);
                getBook().setReportPreviewMode();
                getBook().setReportDesignMode();
            }
        }
        else
        if(sourceType == 7)
        {
            // With the box unchecked and source type 7, the range only loses its custom style;
            // book mode and grouping stay untouched.
            getRange().getXSLTDocument().setSourceType((short)3);
            getRange().setCustomStyle(false);
        }
        else
        {
            // In every other unchecked case the source type is also set to 3.
            getRange().getXSLTDocument().setSourceType((short)3);

            // Grouping is rebuilt for a new range, for a range that had a custom style, or when
            // the style is unmodified; only an existing non-custom range with a modified style
            // keeps its grouping.
            if(getRangeDlg().isNewRange() || 
            		getRange().hasCustomStyle() || (!getRange().isStyleModified()))
            {
                getBook().setReportDesignMode();
            	getRange().setCustomStyle(false);
                resetGrouping();
            }                
        }
    }

    /**
     * Reads the book's value formats under the book lock; the finally block releases the lock even
     * when the read throws.
     */
    private String[] getValueFormats2()
    {
        JBook	book = this.getBook();
        
        book.getLock();
        try
        {
            return	book.getBook().getValueFormats(0,
			536870912);
        }
        finally
        {
            book.releaseLock();
        }
    }

	/**
	 * Clears the range's grouping model and applies the empty model, then builds new grouping
	 * holding every field of the query's metadata and commits it. Any failure goes to the dialog's
	 * fail, which selects the first page and throws a ReportException tied to the query page's
	 * name field.
	 */
	private void resetGrouping()
		throws Throwable
	{
		try
		{
		    ReportRange  r = getRange();
			GroupingModelInfoModifier	groupingModelInfoModifier = 
					r.getGroupingModelInfoModifier();
			GroupingModelInfo	groupingModelInfo = 
					groupingModelInfoModifier.getGroupingModelInfo();
			groupingModelInfo.clear();
			groupingModelInfoModifier.applyGroupingModelInfo(groupingModelInfo);
            GroupingBuilder   helper = new ReportGroupingBuilder(getBook().getBook().getGroup(), r);
            QueryMetaData metaData  = r.getQuery().getMetaData(true);
            
            helper.getFieldModel().setFields(metaData, getValueFormats2());
            for(int i = 0; i < metaData.getFieldCount(); ++i)
            {
                helper.getFieldModel().addField(metaData.getFieldName(i));
            }

            // Picks the second style and the first layout offered, so the group model needs at
            // least two styles and one layout.
            helper.getGroupModel().selectStyle(helper.getGroupModel().getStyles()[1]);
            helper.getGroupModel().selectLayout(helper.getGroupModel().getLayouts()[0]);
            
            helper.commit();
		}
		catch(Throwable e)
		{
			this.getRangeDlg().fail(e);
			throw e;
		}
	}

    /**
     * Forces a validate-and-apply round when the page is not validated, and an apply round when it
     * is not applied. The OK button's enabled state and the page's modified flag are put back
     * after their rounds. A failed round returns false at once without clearing its requests.
     */
    protected boolean confirm()
    {
        if(!isValidated())
        {
            setValidateRequested(true);
            setApplyRequested(true);

            // keep the OK button's state across the forced round
            JComponent c = getParentDialog().getOkButton();
            boolean enabled = c.isEnabled();


            if( !runRequests() )
                return false;

            clearRequests();
            c.setEnabled(enabled);
        }

        if(!isApplied())
        {
            setApplyRequested(true);
            boolean modified = isModified();

            if( !runRequests() )
                return false;

            clearRequests();
            setModified(modified);
        }

        return true;
    }

    public void actionPerformed( ActionEvent e )
    {
        Object source = e.getSource();

        // The button stays disabled while the style dialog is up and is enabled again once it
        // returns, canceled or not.
        if( source == editStyleButton )
        {
            editStyleButton.setEnabled(false);

            // The working copy is made only once, so later presses keep editing the same copy
            // until saveData. With no range it stays null and the style dialog gets null.
            if(xsltDocument == null && getRange() != null) {
                // copy range XSLTDocument to dialog
                xsltDocument = new XslDocument((BookImpl)getBook().getBook());
                xsltDocument.copy((XslDocument)getRange().getXSLTDocument(), null);
            }
            XslDocumentDialog dlg = new XslDocumentDialog(getBook(), xsltDocument);
            dlg.setLastDirectory(getRangeDlg().getLastDirectory());
            dlg.show();
            // Canceling keeps the previous working copy.
            if(!dlg.wasCanceled())
                xsltDocument = (XslDocument)dlg.getDocument();

            editStyleButton.setEnabled(true);
        }
        else if( source == customStyleCheck )
        {
            editStyleButton.setEnabled(customStyleCheck.isSelected());
        }
        else if(source == saveButton)
        {
        	saveFormatFile();
        }
        else if(source == exportRsmlButton)
        {
        	exportRsml();
        }
        // Every event, including those handled above, also goes to the base page.
        super.actionPerformed( e );
    }
    
    /**
     * Writes the range's format document to a chosen file while holding the book lock. Errors
     * while opening or writing are shown with showError and not rethrown, and the stream is closed
     * in its own finally block.
     */
    private	void	saveFormatFile()
    {
    	this.getBook().getLock();
    	
    	try
    	{
    		ReportRange	range = this.getRange();
    		if(range != null)
    		{
    			String	fileName = this.chooseFile(
    					1073742038, 
    					1073742039);
    	
    			if(fileName != null)
    			{
    				try
    				{
    					FileOutputStream	output = new FileOutputStream(fileName);
    					try		{range.getFormatDocument().writeTo(output);}
    					finally	{output.close();}
    				}
    				catch(Exception e)
    				{
    					showError(e);
    				}
    			}
    		}
    	}
    	finally
    	{
    		this.getBook().releaseLock();
    	}
    }
    
    /**
     * Exports the range as RSML under the book lock; unlike saveFormatFile, errors from choosing
     * the file are also caught and shown.
     */
    private	void	exportRsml()
    {
    	getBook().getLock();
    	
    	try
    	{
    		DataRange	range = getRange();
    		if(range != null)
    		{
    			try
    			{
    				String	fileName = this.chooseFile(
	    					1073742040, 
	    					1073742041);
	    		
	    			if(fileName != null)
	    			{
						FileOutputStream	output = new FileOutputStream(fileName);
						try		{range.exportRSML(output);}
						finally	{output.close();}
	    			}
	    		}
    			catch(Exception e)
    			{
    				showError(e);
    			}
    		}
    	}
    	finally
    	{
    		getBook().releaseLock();
    	}    	
    }
    
    /**
     * Shows a save dialog and returns the chosen path, or null when the user does not approve.
     * title and fileTypes are resource ids; a value of 0 or less skips the title or the filter
     * list.
     */
    private String chooseFile(int title, int fileTypes)
    {
        BookFileChooser jfc = new BookFileChooser(getParentDialog().getToolsResources().m_lcidUI, null,
				            1);
        if(title > 0)
        	jfc.setDialogTitle(getResourceString(title));
        
        // Create filename from the current book fileName.
        String	name = this.getBook().getName();
        // A blank book name is treated as no name.
        if(name != null)
        {
        	name = name.trim();
        	if(name.length() < 1)
        		name = null;
        }

        // Only the last extension is removed, so "a.b.xls" becomes "a.b", and the first item of
        // the filter list is then appended after a dot.
        int		ext = name == null ? -1 : name.lastIndexOf('.');
        if(ext >= 0)
        {
        	name = name.substring(0, ext);
        }
        
        if(fileTypes > 0)
        {
            String	filters[] = DialogBuilder.splitList(getResourceString(fileTypes));
            
            if(name != null)
            {
            	name += "." + filters[0];
            }
            
            FileFilter	defaultFilter = null;
            
            // The list is read in pairs, each pair making one FileFilter, so it needs an even
            // number of items; the first pair becomes the selected filter.
            for(int index = 0; index < filters.length; index += 2)
            {
            	FileFilter	filter;
        		jfc.addFilter (filter = new FileFilter(filters[index], filters[index+1]));
        		
        		if(index == 0)
        			defaultFilter = filter;
            }
           	jfc.setFileFilter(defaultFilter);
        }
        else
        	jfc.setFileFilter(jfc.getAcceptAllFileFilter());
        
        // With no book name the chooser starts in the book's current directory if that exists;
        // otherwise the derived name is preselected.
        if(name == null)
	        {
	        	File	folder = this.getBook().getCurrentDirectory();
	        
	        	if(folder != null && folder.exists())
	        		jfc.setCurrentDirectory(folder);
	        }
	    else
	        jfc.setSelectedFile(new File(name));

		jfc.invalidate();
		jfc.rescanCurrentDirectory();
		
		// Only a result of 0 returns a path; any other result returns null.
		if( jfc.showSaveDialog(this) == 0 )
		{
			jfc.cancelSelection();
			
			return	jfc.getSelectedFile().getPath();
		}

    	return	null;
    }

	/**
	 * A ClassNotFoundException is turned into NoClassDefFoundError, so callers need no checked
	 * catch.
	 */
	static Class classForName(String className)
	{
		try
		{
        	return Class.forName(className);
		}
		catch( ClassNotFoundException ex )
		{
			throw new NoClassDefFoundError( ex.getMessage() );
		}
	}
}
