package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.common.Panel;
import com.quavivan.util.F1Exception;

/**
 * Dialog on the data side of the selection. In mode 0 (the default) it formats the selected trend
 * line (selection type 19): its line and the number format of its label. In mode 1 it edits the
 * scale of the selected axis (selection type 5, or 3 which the selection state also counts as an
 * axis): the scale panel of its scale type and its tick marks. The pages are made by prepare, after the mode is set; showing the dialog prepares it
 * when that was not done.
 */
public class SeriesDataDialog extends ChartDialogBase
{
    private static int lastTab = 0;
    private int mode;
    private boolean prepared;

    // Construction
    public SeriesDataDialog(Panel panel, ChartModel model)
    {
        super(panel, model, true, 1073741883);
    }

    public int getMode()
    {
        return mode;
    }

    public void setMode(int mode)
    {
        // The mode must be set before prepare or show. After prepare, a new mode changes only
        // isSupported and adds no pages.
        this.mode = mode;
    }

    /**
     * Checks the selection for the mode and adds the pages of the mode.
     */
    public void prepare()
        throws F1Exception
    {
        // Pages are added only once, so calling show after an explicit prepare adds none.
        if (prepared)
            return;
        prepared = true;
        this.checkSelection();
        if (mode == 1)
        {
            // A scale type other than 0, 1 or 2 gets no scale panel, only the tick mark page.
            switch (this.getChartModel().getAxisScaleType())
            {
                case 0:
                this.addPage(new CategoryScalePanel(this));
                break;

                case 1:
                this.addPage(new LinearScalePanel(this));
                break;

                case 2:
                this.addPage(new TimeScalePanel(this));
                break;
            }
            this.addPage(new AxisVisibilityPanel(this));
        }
        else
        {
            // Type 2 is the line sample: a line page only.
            this.addSeriesSection((short)2);
            this.addTypeSection(0xFFFF);
        }
    }

    public void show()
    {
        try
        {
            prepare();
        }
        catch (F1Exception e)
        {
            // a selection the mode does not take leaves the dialog closed
            reportError(e);
            return;
        }
        super.show();
    }

    protected int getInitialIndex()
    {
        return lastTab;
    }

    protected void onTabSelected(int tab)
    {
        lastTab = tab;
    }

    boolean isSupported(short selectionType)
    {
        // the selection state counts type 3 as an axis selection too
        return mode == 1 ? selectionType == 5 || selectionType == 3 : selectionType == 19;
    }
}
