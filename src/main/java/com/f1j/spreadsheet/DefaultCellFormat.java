package com.f1j.spreadsheet;

import com.quavivan.paint.CellFormatBase;
import com.quavivan.paint.PaletteProvider;

/**
 * Cell format with no state of its own beyond the base.
 */
public class DefaultCellFormat extends CellFormatBase implements CellFormatSpec
{
    public DefaultCellFormat(PaletteProvider context)
    {
        super(context);
    }
}
