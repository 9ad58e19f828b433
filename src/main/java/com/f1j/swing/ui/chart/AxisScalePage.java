/*
 * Builds the axis scale dialog, choosing one scale panel from the model's axis scale type and
 * adding label, axis and type sections around it. The tab last chosen is shared between instances
 * through a static field.
 */
package com.f1j.swing.ui.chart;

import com.f1j.chart.ChartModel;
import com.f1j.swing.common.Panel;
import com.quavivan.util.F1Exception;

public class AxisScalePage extends ChartDialogBase
{
    private static int lastTab = 0;

    // Construction
    public AxisScalePage(Panel panel, ChartModel model)
        throws F1Exception
    {
        super(panel, model, true, 1073741854);
        this.checkSelection();

        short chartType = this.getChartModel().getChartType();
        short axisScaleType = this.getChartModel().getAxisScaleType();
        boolean skipScale;

        // Chart type 11 or 12 skips the scale panels unless the scale type is 1: type 11 with
        // scale type 0 skips them, while type 12 with scale type 1 keeps them.
        if((chartType == 11 || chartType == 12) && axisScaleType != 1)
        {
            skipScale = true;
        }
        else
        {
            skipScale = false;
        }

        if(!skipScale)
        {
            this.addSeriesSection((short)2);

            // A scale type other than 0, 1 or 2 adds no scale panel, but the series section above
            // has still been added.
            switch (axisScaleType)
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
        }

        this.addLabelSection();
        this.addAxisSection();
        this.addTypeSection(65215);

        if(!skipScale)
        {
            this.addPage(new AxisVisibilityPanel(this));
        }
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
        return selectionType == 5;
    }
}
