/*
 * Lets the user choose how a data range inserts its data: as cells, rows or columns, one radio
 * button each. load maps insert mode 1 to cells, 2 to rows and every other value to columns; save
 * writes 3, 2 or 1 back.
 */
package com.f1j.swing.ui.ss.report;

import javax.swing.JRadioButton;

public class InsertModePanel extends DataRangePageBase
{
    private JRadioButton insertCellsRadio;
    private JRadioButton insertRowsRadio;
    private JRadioButton insertColumnsRadio;
    
    public InsertModePanel(final DataRangeDlg dataRangeDlg) {
        super(dataRangeDlg, 1073741953);
    }
    
    @Override
    protected void initControls() {
        super.initControls();
        this.insertCellsRadio = this.getRadioButton(1073873020);
        this.insertRowsRadio = this.getRadioButton(1073873021);
        this.insertColumnsRadio = this.getRadioButton(1073873022);
    }
    
    @Override
    public void load() throws Throwable {
        super.load();
        switch (this.getRange().getInsertMode()) {
            case 1: {
                this.insertCellsRadio.setSelected(true);
                break;
            }
            case 2: {
                this.insertRowsRadio.setSelected(true);
                break;
            }
            default: {
                this.insertColumnsRadio.setSelected(true);
                break;
            }
        }
    }
    
    @Override
    public void save() throws Throwable {
        super.save();
        // Checked in the order columns, rows; if neither is selected, mode 1 (cells) is saved.
        if (this.insertColumnsRadio.isSelected()) {
            this.getRange().setInsertMode((short)3);
        }
        else if (this.insertRowsRadio.isSelected()) {
            this.getRange().setInsertMode((short)2);
        }
        else {
            this.getRange().setInsertMode((short)1);
        }
    }
}
