/*
 * A fill format that also carries an on/off flag: setEnabled records the flag and marks it
 * changed, and checkProperty lets the fill-enabled property through even when the inherited fill
 * check rejects it.
 */
package com.f1j.spreadsheet;

import com.f1j.chart.FillEnabledProperty;
import com.quavivan.paint.FillFormatImpl;
import com.quavivan.paint.PaletteProvider;
import com.quavivan.util.FormatBase;
import com.quavivan.util.InvalidArgumentException;

public class BooleanFillFormat extends FillFormatImpl implements BooleanFormat, FillFormat
{
    private boolean enabled;

    public BooleanFillFormat(PaletteProvider context)
    {
        super(context);
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
        markChanged(BooleanFormat.ENABLED, true);
    }

    public void checkProperty(FormatBase.EProperty property)
            throws InvalidArgumentException
    {
        try
        {
            super.checkProperty(property);
        }
        catch (InvalidArgumentException e)
        {
            // Only a FillEnabledProperty is excused; any other property the superclass rejects
            // keeps its exception.
            if (!(property instanceof FillEnabledProperty))
                throw e;
        }
    }
}
