package com.f1j.swing.ui.ss.report;

import com.f1j.data.query.DataQuery;
import com.f1j.ss.report.ReportRange;
import com.f1j.swing.engine.ss.JBook;
import com.f1j.swing.tools.ReportException;

import java.awt.Component;

/**
 * The Data Range dialog allows you to view create and modify the data range
 * associated with a DataQuery.
 */
public class ReportRangeDlg extends ReportDialogBase
{
    private ReportRange   range;
    private DataQuery        query;
    private ReportQueryPage  queryPage;
    private ReportOptionsPage optionsPage;
    private	boolean		newRange   = false;
    private final boolean fromDataManager;

    /**
     * Construct a data range dialog.
     *
     * @param parent parent window, can be null
     * @param book JBook to work in, must not be null
     * @param query query object that the range will read from
     * @param range data range to be modified, can be null
     */
    public ReportRangeDlg(Component parent, JBook book, DataQuery query, ReportRange range)
    {
        super(parent, book, 1073742103);
        this.range = range;
        // Fixed at construction; it stays true even after applyData supplies a new range.
        newRange = range == null;
        // When query is null, range must not be null, or this line throws.
        this.query = query == null ? range.getQuery() : query;

        queryPage = new ReportQueryPage(this);
        addPage(queryPage);
        optionsPage = new ReportOptionsPage(this);
        addPage(optionsPage);

        // Opened from the data manager, the query page hides its source selection controls.
        fromDataManager = parent instanceof DataManagerDlg;
    }

    /**
     * Return the data range object selected or created.
     */
    public ReportRange syncSelection()
    {
        return range;
    }

    boolean isFromDataManager()
    {
        return fromDataManager;
    }

    DataQuery getQuery()
    {
        return query;
    }

    void setQuery(DataQuery query)
    {
        this.query = query;
    }
    
    void setRange(ReportRange range)
    {
    	if(range != this.range)
    		this.range = range; 
    }

    protected void reset()
    {
        super.reset();

        // A new range starts modified with OK enabled; an existing one stays disabled until
        // edited.
        queryPage.setModified(range == null);
        optionsPage.setModified(range == null);
        getOkButton().setEnabled(range == null);
    }

    void fail(Throwable e) throws ReportException
    {
        selectPage(0);
        // Switches to the first tab so the field named in the exception is visible.
        throw new ReportException(queryPage.getNameField(), e);
    }
    
    boolean isNewRange()
    {
    	return newRange;
    }
}
