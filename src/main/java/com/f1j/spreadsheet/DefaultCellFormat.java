package com.f1j.spreadsheet;

import com.quavivan.paint.FontFormatImpl;
import com.quavivan.paint.PaletteProvider;

/**
 * Cell format with no state of its own beyond the base.
 */
public class DefaultCellFormat extends FontFormatImpl implements CellFormatSpec
{
    public DefaultCellFormat(PaletteProvider context)
    {
        super(context);
    }
}
