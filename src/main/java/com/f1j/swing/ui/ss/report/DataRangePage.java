/*
 * Page of the data range dialog that hands its name and reference controls to a RangeNameDialog
 * helper: loadData opens the helper on the dialog's current range and the active sheet's data
 * range collection, and saveData stores the range the helper builds back into the dialog.
 */
package com.f1j.swing.ui.ss.report;

import com.f1j.swing.engine.ss.JBook;

import java.awt.event.ActionEvent;

import javax.swing.JTextField;

public class DataRangePage extends DataRangePageBase
{
    private RangeNameDialog rangeHelper;

    public DataRangePage(DataRangeDlg dialog, boolean allowEdit)
    {
        super(dialog, 1073741927);

        rangeHelper = new RangeNameDialog(this, allowEdit);
    }

    protected void initControls()
    {
        super.initControls();
        rangeHelper.initComponents();
    }

    public void loadData()
    	throws Throwable
    {
        super.loadData();
        JBook book = getDialog().getBook();
        // For a new range getRange is null, so the helper gets a null query as well.
        rangeHelper.open(getRange(), book,
                book.getBook().getSheet(book.getSheet()).getDataRangeCollection(),
                getRange() != null ? getRange().getQuery() : null, true);
    }

    public void saveData()
    	throws Throwable
    {
        setRange(rangeHelper.createRange());
    }

    public void actionPerformed(ActionEvent e)
    {
        // Only events the helper does not report as handled reach the base page.
        if(!rangeHelper.onRadioAction(e))
            super.actionPerformed(e);
    }

    JTextField getNameField()
    {
        return rangeHelper.getReferenceField();
    }
}
